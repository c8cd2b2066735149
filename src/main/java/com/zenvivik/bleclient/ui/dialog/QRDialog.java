/*
 * Dialog that renders given text as a QR code image and lets the user save it. show(String) stores
 * the content first, onStart creates the QRModel and asks it for a bitmap, and onStop destroys the
 * model, so the model is active only while the dialog is started. The rendered bitmap is kept for
 * the save button, which requests a media permission before handing bitmap and content to the
 * model. Results go to the caller's Listener; failures show a toast or close the dialog.
 */
package com.zenvivik.bleclient.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentManager;

import com.zenvivik.bleclient.R;
import com.zenvivik.bleclient.model.QRModel;
import com.zenvivik.bleclient.ui.widget.BleToast;
import com.zenvivik.common.util.JumpUtil;
import com.zenvivik.common.util.PermissionUtil;
import com.zenvivik.ui.widget.CommonDialog;
import com.ixnoria.autosize.AutoSizeCompat;
import com.ixnoria.widget.VButton;

import java.io.File;

/**
 * 二维码显示框
 */
public class QRDialog extends AlertDialog {
    private static final String TAG = "QRDialog";

    /**
     * Created once per dialog; its create and destroy calls are paired with onStart and onStop.
     */
    private final QRModel mQRModel = new QRModel();
    private BleToast mToast;

    private AppCompatImageView mIvQR;

    private String mContent;
    /**
     * Measured side of the image view in pixels, 0 until a pre-draw pass sees a non-zero size.
     */
    private int mQRSide = 0;

    public QRDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public QRDialog(@NonNull Context context) {
        this(context, com.zenvivik.ui.R.style.CommonDialog);
    }

    public QRDialog(@NonNull Context context, boolean cancelable,
                    @Nullable DialogInterface.OnCancelListener cancelListener) {
        this(context, com.zenvivik.ui.R.style.CommonDialog);

        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AutoSizeCompat.autoConvertDensityOfGlobal(getContext().getResources());

        setContentView(R.layout.blec_qr_dialog);
        initView();
    }

    private void initView() {
        mToast = new BleToast(getContext());

        AppCompatImageView ivClose = findViewById(R.id.btn_close);
        if (ivClose != null) {
            ivClose.setOnClickListener((v) -> {
                dismiss();
            });
        }

        VButton tvSave = findViewById(R.id.btn_save);
        if (tvSave != null) {
            tvSave.setOnClickListener((v) -> saveQR(v.getContext()));
        }

        mIvQR = findViewById(R.id.iv_qr);
        if (mIvQR != null) {
            // The listener removes itself on its first call, so the size is read once per dialog;
            // the larger side is kept, e.g. 600 by 540 gives 600.
            mIvQR.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (mIvQR != null) {
                        mIvQR.getViewTreeObserver().removeOnPreDrawListener(this);

                        int w = mIvQR.getWidth(),h = mIvQR.getHeight();
                        if (w > 0 && h > 0) {
                            mQRSide = Math.max(w, h);
                        }
                    }

                    return false;
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG,"onStart");

        // onStart runs inside show() before the first frame is drawn, so on the first show mQRSide
        // is still 0 and createQR uses the blec_qr_side dimension; later shows of the same dialog
        // use the measured side.
        mQRModel.create(getContext());
        createQR();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mQRModel.destroy(getContext());
    }

    public void show(String content) {
        Log.d(TAG,"show: " + content);
        // Must be set before show() because onStart reads it to build the image.
        this.mContent = content;
        show();
    }

    private Bitmap mBitmap;
    private void createQR() {
        // Null or empty content fails at once with a toast and leaves any earlier image in place.
        if (TextUtils.isEmpty(mContent)) {
            if (mToast != null) {
                mToast.showFailed(R.string.blec_qr_scan_failed);
            }
            return;
        }

        int sideLength = mQRSide;
        if (mQRSide <= 0) {
            sideLength = getContext().getResources().getDimensionPixelOffset(R.dimen.blec_qr_side);
        }

        mQRModel.createBitmap(mContent, sideLength, new QRModel.CreateListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (mIvQR != null) {
                    mIvQR.setImageBitmap(bitmap);
                }

                // mBitmap is set only on success; execSaveQR refuses to save while it is null.
                mBitmap = bitmap;
            }

            @Override
            public void onFailure() {
                if (mToast != null) {
                    mToast.showFailed(R.string.blec_qr_scan_failed);
                }
            }
        });
    }

    private void saveQR(Context context) {
        // Saving runs only after the permission callback reports success; on denial the caller's
        // Listener.onDenied is told.
        PermissionUtil.request(context, new PermissionUtil.PermissionCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "saveQR permission granted");
                execSaveQR();
            }

            @Override
            public void onFailure() {
                Log.e(TAG, "saveQR permission denied");
                if (mListener != null) {
                    mListener.onDenied();
                }
            }
        }, "android.permission.READ_MEDIA_IMAGES");
    }

    private CommonDialog mPermissionDialog;
    public void showPermissionDialog(Context context, FragmentManager fm) {
        // The prompt is built once and reused; its positive button keeps the context from that
        // first call to open this app's details settings.
        if (mPermissionDialog == null) {
            mPermissionDialog = new CommonDialog();
            mPermissionDialog.setTitle(context.getString(R.string.blec_qr_deny_title));
            mPermissionDialog.setMessage(context.getString(R.string.blec_qr_deny_message));
            mPermissionDialog.setPositiveText(context.getString(R.string.blec_open_settings));
            mPermissionDialog.setNegativeText(context.getString(R.string.blec_permission_deny));

            mPermissionDialog.setCallback(new CommonDialog.ICallback() {
                @Override
                public void onReady(CommonDialog dialog) {
                }

                @Override
                public void onPositive(CommonDialog dialog) {
                    dialog.dismiss();
                    JumpUtil.toAppDetailsSettings(context, context.getPackageName());
                }

                @Override
                public void onNegative(CommonDialog dialog) {
                    dialog.dismiss();
                }
            });
        }

        mPermissionDialog.show(fm, "permission");
    }

    private void execSaveQR() {
        // Both a rendered bitmap and its content are needed; the content is passed to the model's
        // save call with the bitmap.
        if (mBitmap == null || mContent == null) {
            if (mToast != null) {
                mToast.showFailed(R.string.blec_qr_no_qr);
            }

            return;
        }

        mQRModel.saveBitmap(mBitmap, mContent, new QRModel.SaveListener() {
            @Override
            public void onSuccess(File file) {
                if (mListener != null) {
                    mListener.onSuccess(file);
                }
            }

            @Override
            public void onFailure(String msg) {
                // A failed save logs the message and closes the dialog without telling the
                // Listener.
                Log.e(TAG,"saveBitmap onFailure: " + msg);
                dismiss();
            }
        });
    }

    private Listener mListener;
    public void setListener(Listener listener) {
        this.mListener = listener;
    }
    
    public interface Listener {
        void onSuccess(File file);
        void onDenied();
    }
}
