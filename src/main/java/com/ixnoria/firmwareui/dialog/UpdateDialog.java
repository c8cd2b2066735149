/*
 * A dialog that the user cannot cancel and that steps through the firmware update flow. For each
 * UpdateState it swaps one child fragment into its container and changes the logo. Callers push
 * state, versions, progress and notice text through the public setters, and values set before the
 * view exists are stored and applied in onViewCreated. The child fragments post DialogEvents on
 * the default EventBus when their buttons are tapped. onMessageEvent receives these on the main
 * thread while the view exists and turns them into ICallback calls and dismissal.
 */
package com.ixnoria.firmwareui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixnoria.firmware.framework.log.VLog;
import com.ixnoria.firmwareui.FirmwareUIConfig;
import com.ixnoria.firmwareui.R;
import com.ixnoria.firmwareui.common.DialogEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateDialog extends DialogFragment {

    public static final String TAG = "UpdateDialog";

    private DisconnectFragment mDisconnectedFragment;
    private ReadyFragment mReadyFragment;
    private UpdatingFragment mUpdatingFragment;
    private SuccessFragment mSuccessFragment;
    private FailedFragment mFailFragment;
    private AppCompatImageView mIvLogo;

    private String mCurVersion;
    private String mNewVersion;
    /**
     * Starts at DISCONNECTED, and whatever state is stored when the view is created is shown by
     * onViewCreated.
     */
    private UpdateState mState = UpdateState.DISCONNECTED;
    private ICallback mCallback;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        FirmwareUIConfig.instance().autoConvertDensityOfGlobal(dialog.getContext().getResources());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Consumes the back key as well as calling setCancelable(false), so back presses never
        // close the dialog.
        dialog.setOnKeyListener((dl, keyCode, ev) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        });
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CommonDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fw_dialog_update, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        initView(root);
        // Registered here and unregistered in onDestroyView, so button events only arrive while
        // the child views exist.
        EventBus.getDefault().register(this);
        // Until the dialog was added, setState only recorded the state, so this builds the child
        // fragment for it; comparing mState with itself never fails the level check.
        setState(mState, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        initDialogWidthHeight();
        // Keeps the screen on while the dialog is started; onStop clears the flag again.
        final Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void initDialogWidthHeight() {
        final Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        // The width is fixed to the common max width dimension, and the height wraps whichever
        // child fragment is active.
        final int maxWidth = getResources().getDimensionPixelOffset(R.dimen.common_dialog_max_width);
        dialog.getWindow().setLayout(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initView(View root) {
        mIvLogo = root.findViewById(R.id.iv_logo);

        // Fresh child instances are created for each view, so the stored version strings are
        // pushed into the new ReadyFragment just below.
        mDisconnectedFragment = new DisconnectFragment();
        mReadyFragment = new ReadyFragment();
        mUpdatingFragment = new UpdatingFragment();
        mFailFragment = new FailedFragment();
        mSuccessFragment = new SuccessFragment();

        setCurVersion(mCurVersion);
        setNewVersion(mNewVersion);
    }


    /**
     * Progress is applied only once the UPDATING transaction has run and attached the fragment;
     * values sent earlier are dropped, not queued.
     */
    public void setProgress(int progress) {
        if (mUpdatingFragment != null && mUpdatingFragment.isAdded()) {
            mUpdatingFragment.setProgress(progress);
        }
    }

    public void setUpdatingNotice(String content) {
        if (mUpdatingFragment != null && mUpdatingFragment.isAdded()) {
            mUpdatingFragment.setNotice(content);
        }
    }

    public boolean isShowing() {
        return isAdded() && getDialog() != null && getDialog().isShowing();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void setCallback(ICallback callback) {
        mCallback = callback;
    }

    public UpdateState getState() {
        return mState;
    }

    public void setCurVersion(String curVersion) {
        mCurVersion = curVersion;
        // The ReadyFragment keeps the value even when its views are not built, so versions can be
        // set before or after the dialog is shown.
        if (mReadyFragment != null) {
            mReadyFragment.setCurVersion(curVersion);
        }
    }

    public void setNewVersion(String newVersion) {
        mNewVersion = newVersion;
        if (mReadyFragment != null) {
            mReadyFragment.setNewVersion(newVersion);
        }
    }

    public void setState(UpdateState state) {
        setState(state, false);
    }

    /**
     * Levels: DISCONNECTED and READY are 1, UPDATING is 2, SUCCESS and FAILURE are 3. From
     * UPDATING, setState(READY) is ignored, while SUCCESS to FAILURE passes because both are 3.
     */
    private void setState(UpdateState state, boolean force) {
        VLog.d(TAG, "setState: " + state + ", curState: " + getState() + ", force: " + force + ", isAdd: " + isAdded());
        // Without force, a state may only move to an equal or higher level
        if (!force && state.getLevel() < mState.getLevel()) {
            return;
        }

        mState = state;

        // Before attachment only mState changes; onViewCreated shows it later.
        if (!isAdded()) {
            return;
        }

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (state) {
            case UPDATING:
                if (mUpdatingFragment != null) {
                    // commitAllowingStateLoss lets the swap go ahead after the host has saved its
                    // state instead of throwing, and the replace runs asynchronously.
                    transaction.replace(R.id.container, mUpdatingFragment).commitAllowingStateLoss();
                }
                if (mIvLogo != null) {
                    mIvLogo.setImageResource(R.drawable.fw_dialog_update);
                }
                break;
            case READY:
                if (mReadyFragment != null) {
                    transaction.replace(R.id.container, mReadyFragment).commitAllowingStateLoss();
                }
                if (mIvLogo != null) {
                    mIvLogo.setImageResource(R.drawable.fw_dialog_update);
                }
                break;
            case FAILURE:
                if (mFailFragment != null) {
                    transaction.replace(R.id.container, mFailFragment).commitAllowingStateLoss();
                }
                if (mIvLogo != null) {
                    mIvLogo.setImageResource(R.drawable.fw_dialog_failed);
                }
                break;
            case SUCCESS:
                if (mSuccessFragment != null) {
                    transaction.replace(R.id.container, mSuccessFragment).commitAllowingStateLoss();
                }
                if (mIvLogo != null) {
                    mIvLogo.setImageResource(R.drawable.fw_dialog_success);
                }
                break;
            case DISCONNECTED:
                if (mDisconnectedFragment != null) {
                    transaction.replace(R.id.container, mDisconnectedFragment).commitAllowingStateLoss();
                }
                if (mIvLogo != null) {
                    mIvLogo.setImageResource(R.drawable.fw_dialog_disconnect);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DialogEvent event) {
        // Events are routed by the tag each child posts, so the fragment tags must stay distinct.
        switch (event.getTag()) {
            case ReadyFragment.TAG: {
                if (event.isPositive()) {
                    // A positive Ready tap only notifies the callback; the dialog stays in READY
                    // until setState is called.
                    if (mCallback != null) mCallback.onUpdate();
                } else {
                    dismiss();
                    if (mCallback != null) mCallback.onDismiss(event.getTag());
                }
                break;
            }
            case DisconnectFragment.TAG:
            case SuccessFragment.TAG:
            case FailedFragment.TAG: {
                // Forced, because the level rule would otherwise block the drop from SUCCESS or
                // FAILURE (level 3) to DISCONNECTED (level 1); this leaves a reused dialog
                // starting from DISCONNECTED.
                setState(UpdateState.DISCONNECTED, true);
                dismiss();
                if (mCallback != null) mCallback.onDismiss(event.getTag());
                break;
            }
            default:
                break;
        }
    }

    /**
     * onUpdate reports the Ready confirm, and onDismiss reports the tag of the fragment whose
     * button closed the dialog.
     */
    public interface ICallback {
        void onUpdate();

        void onDismiss(String tag);
    }

    @Override
    public void onStop() {
        super.onStop();
        final Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
