/*
 * Full-screen dialog anchored to the bottom that asks for the permissions PermissionRequester
 * manages. Tapping Next either finishes at once, when every permission is already granted, or asks
 * the requester to request them. The requester's grant result dismisses the dialog and is relayed
 * to the outer listener; a denial is relayed while the dialog stays open. The requester and the
 * logo animation start in onStart and stop in onStop.
 */
package com.zenvivik.vassistant.ui.activity.splash;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.zenvivik.vassistant.R;
import com.zenvivik.vassistant.ui.dialog.PermissionRequester;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.loader.AssetStreamLoader;

public class PermissionRequestDialog extends Dialog {
    private static final String TAG = "PermissionRequestDialog";

    private AppCompatImageView mIvLogo;
    private PermissionRequester.Listener mListener;

    /**
     * Built in the constructor from the activity, so it exists before onCreate registers its
     * listener and before onStart starts it.
     */
    private final PermissionRequester mPermissionRequester;

    public PermissionRequestDialog(@NonNull Activity activity) {
        super(activity, com.zenvivik.ui.R.style.CommonDialog);
        mPermissionRequester = new PermissionRequester(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission_request);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        initWindow();

        AssetStreamLoader loader = new AssetStreamLoader(getContext(), "onboarding/img_bluetooth.png");
        mIvLogo = findViewById(R.id.iv_logo);
        mIvLogo.setImageDrawable(new APNGDrawable(loader));

        Button button = findViewById(R.id.btn_next);
        button.setOnClickListener(v -> {
            // Checked again at tap time, so permissions granted outside the dialog skip the
            // request and close it directly.
            if (PermissionRequester.isAllGranted(v.getContext())) {
                safeDismiss();
                PermissionRequester.Listener listener = mListener;
                if (listener != null) {
                    listener.onGranted();
                }
            } else {
                mPermissionRequester.request();
            }
        });

        // Registered once; it reads mListener when each callback fires, so a listener set later
        // through setListener still receives the results.
        mPermissionRequester.setListener(new PermissionRequester.Listener() {
            @Override
            public void onGranted() {
                safeDismiss();
                if (mListener != null) {
                    mListener.onGranted();
                }
            }

            @Override
            public void onDenied() {
                if (mListener != null) {
                    mListener.onDenied();
                }
            }
        });
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(com.google.android.material.R.style.Animation_Design_BottomSheetDialog);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = MATCH_PARENT;
            lp.height = MATCH_PARENT;
            window.setAttributes(lp);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stop() in onStop; mIvLogo is already set here because onCreate runs before
        // the first onStart.
        mPermissionRequester.start();

        if (mIvLogo != null) {
            Drawable drawable = mIvLogo.getDrawable();
            if (drawable instanceof APNGDrawable) {
                APNGDrawable apngDrawable = (APNGDrawable) drawable;
                apngDrawable.start();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the requester together with the animation keeps both tied to the dialog being
        // visible.
        mPermissionRequester.stop();
        if (mIvLogo != null) {
            Drawable drawable = mIvLogo.getDrawable();
            if (drawable instanceof APNGDrawable) {
                APNGDrawable apngDrawable = (APNGDrawable) drawable;
                apngDrawable.stop();
            }
        }
    }

    public void setListener(PermissionRequester.Listener listener) {
        this.mListener = listener;
    }

    /**
     * Dismisses only while showing, so a callback that arrives after the dialog has closed does
     * nothing, and any exception thrown by dismiss is caught and dropped.
     */
    private void safeDismiss() {
        try {
            if (isShowing()) {
                dismiss();
            }
        } catch (Exception e) {
            // ignore
        }
    }
}
