/*
 * Downloads and installs an app package while showing its progress. AppDownloadModel comes from
 * the owner's ViewModelProvider, so any other class using the same owner gets the same model
 * instance and the same live data. onCreate binds the views, then watches ldAppInfo. Each non-null
 * app info subscribes to ldAppDownload and starts the model's download. Downloading states update
 * the bar and text. Failure shows a toast and closes the dialog; success closes it and tries to
 * install the downloaded file.
 */
package com.zenvivik.vassistant.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.zenvivik.bleclient.ui.widget.BleToast;
import com.zenvivik.common.util.PackageUtil;
import com.zenvivik.ui.R;
import com.zenvivik.vassistant.bean.entity.AppVersionEntity;
import com.zenvivik.vassistant.model.update.AppDownloadModel;
import com.ixnoria.autosize.AutoSizeCompat;
import com.ixnoria.firmware.framework.http.request.download.RxDownloadState;

import java.io.File;

public class AppDownloadDialog extends AlertDialog {

    private static final String TAG = "AppDownloadDialog";

    private final ViewModelStoreOwner mOwner;

    private AppDownloadModel mModel;

    private BleToast mBleToast;

    private ProgressBar mProgressBar;
    private AppCompatTextView mTvProgress;

    public AppDownloadDialog(@NonNull Context context, ViewModelStoreOwner owner) {
        this(context, R.style.CommonDialog, owner);
    }

    /**
     * Calls setCancelable and setOnCancelListener after the main constructor, so a false argument
     * keeps back presses and outside touches from closing the progress dialog.
     */
    public AppDownloadDialog(@NonNull Context context, boolean cancelable,
                             @Nullable OnCancelListener cancelListener, ViewModelStoreOwner owner) {
        this(context, R.style.CommonDialog, owner);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    /**
     * All constructors end here. The owner is only read in onCreate, so it must be non-null before
     * the dialog is shown.
     */
    public AppDownloadDialog(@NonNull Context context, @StyleRes int themeResId, ViewModelStoreOwner owner) {
        super(context, themeResId);
        mOwner = owner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AutoSizeCompat.autoConvertDensityOfGlobal(getContext().getResources());
        setContentView(com.zenvivik.vassistant.R.layout.dialog_app_download);

        initView();
        // Views are looked up before the model is observed, so state updates that arrive right
        // away already find the progress widgets.
        initModel();
    }

    private void initView() {
        mProgressBar = findViewById(com.zenvivik.vassistant.R.id.progress_bar);
        mTvProgress = findViewById(com.zenvivik.vassistant.R.id.tv_progress);

        mBleToast = new BleToast(getContext());
    }

    private void initModel() {
        mModel = new ViewModelProvider(mOwner).get(AppDownloadModel.class);
        // Observation is tied to the dialog's own lifecycle, not to the owner's.
        mModel.ldAppInfo().observe(this, appInfo -> {
            if (appInfo == null) {
                return;
            }
            download(appInfo);
        });
    }

    private void download(AppVersionEntity.AppInfo info) {
        if (mModel == null) {
            return;
        }
        // The state observer is attached before the model starts downloading, so the first
        // progress states have a receiver.
        mModel.ldAppDownload().observe(this, state -> {
            if (state == null) {
                return;
            }
            // FAILURE: error, SUCCESS: finished, DOWNLOADING: downloading
            switch (state.getState()) {
                // Error shows a toast and closes the dialog. State values other than DOWNLOADING,
                // SUCCESS and FAILURE are ignored.
                case RxDownloadState.FAILURE:
                    if (mBleToast != null) {
                        mBleToast.showFailed("Download failed");
                    }
                    dismiss();
                    break;
                case RxDownloadState.SUCCESS:
                    // The dialog closes whether or not installation can start.
                    dismiss();
                    File dest = state.getDest();
                    // Installation is tried only for a non-null file. A false result from
                    // installApk also shows "Install failed".
                    if (dest == null || !PackageUtil.installApk(getContext(), state.getDest())) {
                        if (mBleToast != null) {
                            mBleToast.showFailed("Install failed");
                        }
                    } else {
                        Log.d(TAG, "start install: " + state.getDest().getAbsolutePath());
                    }
                    break;
                case RxDownloadState.DOWNLOADING:
                    if (mProgressBar != null) {
                        // The same progress value drives the animated bar and is the format
                        // argument of the dialog_progress string; for example, a state with
                        // progress 40 sets the bar to 40 and formats the text with 40.
                        mProgressBar.setProgress(state.getProgress(), true);
                    }
                    if (mTvProgress != null) {
                        mTvProgress.setText(mTvProgress.getContext().getString(com.zenvivik.vassistant.R.string.dialog_progress, state.getProgress()));
                    }
                    break;
            }
        });
        mModel.download(getContext(), info);
    }
}
