/*
 * Drives the firmware update screen from the events of an UpdateModel. On connection it reads the
 * serial number and display version, then checks for an update. An available version enables the
 * update button and is passed to an UpdateDialog; being up to date or any check error disables the
 * button instead. The button opens the dialog, and the dialog's onUpdate callback starts the
 * update with the stored version. From then on, update, replug and disconnect events move the
 * dialog between states. mNewVersion is the shared target: it is set only when an update is
 * available and is cleared on disconnect, up-to-date, check errors and destroy.
 */
package com.ixnoria.firmwareui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.ixnoria.firmware.bean.GlassUsbDevice;
import com.ixnoria.firmware.bean.UpdateResult;
import com.ixnoria.firmware.core.listener.UpdateListener;
import com.ixnoria.firmware.framework.log.VLog;
import com.ixnoria.firmware.model.UpdateModel;
import com.ixnoria.firmware.source.bean.FwVersionEntity;
import com.ixnoria.firmwareui.common.BaseFragment;
import com.ixnoria.firmwareui.common.CommonDialog;
import com.ixnoria.firmwareui.common.LoadingDialog;
import com.ixnoria.firmwareui.dialog.UpdateDialog;
import com.ixnoria.firmwareui.dialog.UpdateState;

public class FirmwareFragment extends BaseFragment {
    private static final String TAG = "FirmwareFragment";

    private AppCompatTextView mTvSn;
    private AppCompatTextView mTvCurVersion;
    private AppCompatTextView mTvNewVersion;
    private Button mBtnUpdate;
    private LoadingDialog mLoadingDialog;
    private CommonDialog mReplugDialog;
    private UpdateDialog mUpdateDialog;

    /**
     * Created in initData and released in onDestroy; every use checks for null, so callbacks that
     * arrive after destroy skip the model.
     */
    private UpdateModel mUpdateModel;
    private FwVersionEntity mNewVersion;
    /**
     * Last display version read from the device; dispatchUpToDate puts it into its text, or an
     * empty string while it is null.
     */
    private String mCurVersion;

    public FirmwareFragment() {
    }

    @Override
    protected int layoutRes() {
        return R.layout.fw_fragment_main;
    }

    @Override
    protected void initView(@NonNull View view) {
        mTvSn = view.findViewById(R.id.tv_sn);
        mTvCurVersion = view.findViewById(R.id.tv_your_version);
        mTvNewVersion = view.findViewById(R.id.tv_new_version);

        mBtnUpdate = view.findViewById(R.id.btn_update);
        // A click only shows the dialog in READY state; the update itself starts from the dialog's
        // onUpdate callback.
        mBtnUpdate.setOnClickListener(v -> {
            if (mUpdateDialog != null) {
                mUpdateDialog.setState(UpdateState.READY);
                if (!mUpdateDialog.isShowing()) { // 防止重复显示
                    mUpdateDialog.show(getChildFragmentManager(), "UpdateDialog");
                }
            }
        });
        // Stays disabled until onUpdateAvailable enables it.
        mBtnUpdate.setEnabled(false);

        mUpdateDialog = new UpdateDialog();
        mUpdateDialog.setCallback(new UpdateDialog.ICallback() {
            @Override
            public void onUpdate() {
                // These guards stop an update with no target, e.g. after an unplug has set
                // mNewVersion to null, or once the fragment has lost its context.
                if (mUpdateModel != null && mNewVersion != null && getContext() != null) {
                    mUpdateModel.startUpdate(getContext(), mNewVersion);
                }
            }

            @Override
            public void onDismiss(String version) {
            }
        });
    }

    @Override
    protected void initData(Context context) {
        // An existing model is reused if initData runs again, but init is still called with a new
        // listener each time.
        if (mUpdateModel == null) {
            mUpdateModel = new UpdateModel();
        }

        mUpdateModel.init(context, new UpdateListener() {
            @Override
            public void onConnected(GlassUsbDevice device) {
                VLog.d(TAG, "onConnected: " + device);

                // Starts the chain readDeviceInfo, then checkForUpdates, then the button and texts
                // are updated from the result.
                readDeviceInfo();
            }

            @Override
            public void onDisconnected(GlassUsbDevice device) {
                VLog.d(TAG, "onDisconnected: " + device);

                // Clear mNewVersion, in case of user click update button after unplugging the
                // device (which will cause an invalid update process).
                mNewVersion = null;
                clearUI();

                if (mUpdateDialog != null) {
                    mUpdateDialog.setState(UpdateState.DISCONNECTED);
                }
            }

            @Override
            public void onUpdateStart() {
                VLog.d(TAG, "onUpdateStart");

                if (mUpdateDialog != null) {
                    mUpdateDialog.setState(UpdateState.UPDATING);
                }
                // Disabled while updating, because a click would reset the dialog to READY in the
                // middle of an update.
                if (mBtnUpdate != null) {
                    mBtnUpdate.setEnabled(false);
                }
            }

            @Override
            public void onUpdating(int percentage) {
                if (mUpdateDialog != null) {
                    mUpdateDialog.setProgress(percentage);
                }
            }

            @Override
            public void onUpdateResult(UpdateResult result) {
                // On success the screen switches to the up-to-date text. On failure only the
                // dialog changes, and the button stays disabled from onUpdateStart.
                if (result.isSuccess()) {
                    VLog.d(TAG, "onUpdateSuccess");

                    if (mUpdateDialog != null) {
                        mUpdateDialog.setState(UpdateState.SUCCESS);
                    }
                    dispatchUpToDate();
                } else {
                    VLog.e(TAG, "onUpdateFailure: " + result.getMessage());
                    if (mUpdateDialog != null) {
                        mUpdateDialog.setState(UpdateState.FAILURE);
                    }
                }

                // Any finished update, successful or not, closes a replug prompt that may still be
                // open.
                if (mReplugDialog != null && mReplugDialog.isShowing()) {
                    mReplugDialog.dismiss();
                }
            }

            @Override
            public void onReplugging() {
                VLog.w(TAG, "onReplugging");

                // The replug message is shown both in its own dialog and as a notice in the update
                // dialog; onReplugged clears both.
                showReplugDialog();
                if (mUpdateDialog != null) {
                    mUpdateDialog.setUpdatingNotice(getString(R.string.fw_update_replug_message));
                }
            }

            @Override
            public void onReplugged() {
                VLog.d(TAG, "onReplugged");

                if (mReplugDialog != null && mReplugDialog.isShowing()) {
                    mReplugDialog.dismiss();
                }
                if (mUpdateDialog != null) {
                    mUpdateDialog.setUpdatingNotice(null);
                }
            }

            @Override
            public void onRequestUsbPermission(GlassUsbDevice device) {
                VLog.d(TAG, "onRequestUsbPermission");

                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Pulls this screen to the front while the system asks for USB permission,
                    // using FirmwareUIUtil.
                    FirmwareUIUtil.reorderToFront(activity);
                }
            }
        });
    }

    private void readDeviceInfo() {
        if (mUpdateModel != null) {
            // The loading dialog is closed by the update-check result, either in onUpdateAvailable
            // or through dispatchUpToDate.
            showLoadingDialog();

            mUpdateModel.readInfo(new UpdateModel.ReadInfoListener() {
                @Override
                public void onRead(String[] info) {
                    if (mTvSn != null) {
                        // Index 0 is read as the SN and index 1 as the display version, matching
                        // the order of the items requested below.
                        mTvSn.setText(info[0]);
                    }

                    mCurVersion = info[1];
                    if (mTvCurVersion != null) {
                        mTvCurVersion.setText(mCurVersion);
                    }
                    if (mUpdateDialog != null) {
                        mUpdateDialog.setCurVersion(mCurVersion);
                    }

                    checkForUpdates();
                }

                @Override
                public void onError(String errorMessage) {
                    VLog.e(TAG, "readInfo error: " + errorMessage);
                    // A failed read still runs the update check, so the loading dialog is closed
                    // by that result; mCurVersion keeps its previous value.
                    checkForUpdates();
                }
            }, UpdateModel.ReadInfo.SN, UpdateModel.ReadInfo.DISPLAY_VERSION);
        }
    }

    private void checkForUpdates() {
        if (mUpdateModel == null || getContext() == null) {
            return;
        }

        mUpdateModel.checkForUpdate(getContext(), new UpdateModel.CheckUpdateListener() {
            @Override
            public void onChecking() {
                VLog.d(TAG, "onChecking");
            }

            @Override
            public void onUpdateAvailable(@NonNull FwVersionEntity newVersion) {
                VLog.d(TAG, "onUpdateAvailable: " + newVersion);

                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                // Kept for the dialog's onUpdate callback, which starts the update with this
                // version.
                mNewVersion = newVersion;

                if (mBtnUpdate != null) {
                    mBtnUpdate.setEnabled(true);
                }
                // An empty display version leaves the earlier text in place instead of showing a
                // blank version.
                if (mTvNewVersion != null && !TextUtils.isEmpty(newVersion.getDisplayVersion())) {
                    String text = mTvNewVersion.getContext().getString(
                            R.string.fw_update_available, newVersion.getDisplayVersion());
                    mTvNewVersion.setText(text);
                }

                if (mUpdateDialog != null) {
                    mUpdateDialog.setState(UpdateState.READY);
                    mUpdateDialog.setNewVersion(newVersion.getDisplayVersion());
                }
            }

            @Override
            public void onUpToDate() {
                VLog.d(TAG, "onUpToDate");
                // Clearing the target turns onUpdate into a no-op until a new version is found.
                mNewVersion = null;
                dispatchUpToDate();
            }

            @Override
            public void onError(String errorMessage) {
                VLog.e(TAG, "checkForUpdate error: " + errorMessage);
                // A check error is shown to the user the same way as being up to date.
                mNewVersion = null;
                dispatchUpToDate();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Dialogs are dismissed, the model is destroyed and the fields are nulled, so the null
        // checks in later callbacks skip this work.
        super.onDestroy();

        if (mUpdateDialog != null) {
            if (mUpdateDialog.isShowing()) {
                mUpdateDialog.dismiss();
            }
            mUpdateDialog = null;
        }

        if (mReplugDialog != null) {
            if (mReplugDialog.isShowing()) {
                mReplugDialog.dismiss();
            }
            mReplugDialog = null;
        }

        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }

        if (mUpdateModel != null) {
            mUpdateModel.destroy();
            mUpdateModel = null;
        }

        mNewVersion = null;
    }

    /**
     * Shared end state for up to date, check errors and a successful update: the text shows the
     * current version (empty if none was read), the button is disabled and the loading dialog
     * closes.
     */
    private void dispatchUpToDate() {
        if (mTvNewVersion != null) {
            final String text = mTvNewVersion.getContext().getString(
                    R.string.fw_up_to_date, mCurVersion == null ? "" : mCurVersion);
            mTvNewVersion.setText(text);
        }
        if (mBtnUpdate != null) {
            mBtnUpdate.setEnabled(false);
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Resets only the views; mCurVersion is left as it is.
     */
    private void clearUI() {
        if (mBtnUpdate != null) {
            mBtnUpdate.setEnabled(false);
        }
        if (mTvSn != null) {
            mTvSn.setText("");
        }
        if (mTvCurVersion != null) {
            mTvCurVersion.setText("");
        }
        if (mTvNewVersion != null) {
            mTvNewVersion.setText("");
        }
    }

    private void showLoadingDialog() {
        // Created once and reused; later calls only show it again.
        if (mLoadingDialog == null && getContext() != null) {
            mLoadingDialog = new LoadingDialog(getContext(), false, null);
            mLoadingDialog.setLoading(R.string.fw_checking);
        }
        mLoadingDialog.show();
    }

    private void showReplugDialog() {
        // Built once without a negative button. Both callbacks just dismiss it, and onReplugged or
        // an update result also closes it.
        if (mReplugDialog == null && getContext() != null) {
            mReplugDialog = new CommonDialog(getContext(), false, null);
            mReplugDialog.setTitle(R.string.fw_update_replug_title);
            mReplugDialog.setMessage(R.string.fw_update_replug_message);
            mReplugDialog.setNegativeText(null);
            mReplugDialog.setPositiveText(R.string.fw_update_replug_ok);
            mReplugDialog.setCallback(new CommonDialog.ICallback() {
                @Override
                public void onPositive(CommonDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onNegative(CommonDialog dialog) {
                    dialog.dismiss();
                }
            });
        }
        mReplugDialog.show();
    }
}
