/*
 * Shows the app's version name and lets the user start an update check, then reacts to that check
 * through LiveData. initData creates two ViewModels scoped to this activity. It shows the version
 * text and observes the update model's check state: LOADING shows a loading dialog, SUCCESS with
 * app info opens the update dialog and hands that info to the download model, and otherwise a "no
 * update" toast appears. Both models are created in initData and destroyed in onDestroy with the
 * same activity argument.
 */
package com.zenvivik.vassistant.ui.activity;

import android.os.Bundle;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;

import com.zenvivik.bleclient.ui.widget.BleToast;
import com.zenvivik.ui.base.BaseActivity;
import com.zenvivik.ui.widget.LoadingDialog;
import com.zenvivik.ui.widget.TitleBar;
import com.zenvivik.vassistant.R;
import com.zenvivik.vassistant.model.update.AppCheckViewData;
import com.zenvivik.vassistant.model.update.AppDownloadModel;
import com.zenvivik.vassistant.model.update.AppUpdateModel;
import com.zenvivik.vassistant.ui.dialog.AppUpdateDialog;
import com.ixnoria.widget.VButton;

public class VersionActivity extends BaseActivity {
    private AppCompatTextView mTvVersion;
    private BleToast mBleToast;

    /**
     * Assigned in initData, not initView, so code that reaches it from a click must check for
     * null.
     */
    private AppUpdateModel mAppUpdateModel;
    /**
     * Both dialogs are built lazily on first need and then reused, so repeated checks show the
     * same instance.
     */
    private AppUpdateDialog mUpdateDialog;
    private AppDownloadModel mAppDownloadModel;
    private LoadingDialog mLoadingDialog;

    @Override
    protected int layoutRes() {
        return R.layout.activity_version;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        TitleBar titleBar = findViewById(R.id.title_bar);
        // The title extra is optional; without it the TitleBar keeps whatever title the layout
        // gave it.
        if (getIntent() != null) {
            String title = getIntent().getStringExtra("title");
            if (title != null) {
                titleBar.setTitle(title);
            }
        }
        titleBar.setStartIconListener(v -> finish());

        mTvVersion = findViewById(R.id.tv_version);

        VButton button = findViewById(R.id.btn_update);
        button.setOnClickListener(v -> {
            // Tapping before initData has run does nothing, because the model is still null then.
            if (mAppUpdateModel != null) {
                mAppUpdateModel.checkForUpdates(v.getContext(), false);
            }
        });

        mBleToast = new BleToast(this);
    }

    @Override
    protected void initData() {
        super.initData();

        // ViewModelProvider scoped to this activity returns the same instance across configuration
        // changes; create(this) is balanced by destroy(this) in onDestroy.
        mAppDownloadModel = new ViewModelProvider(this).get(AppDownloadModel.class);
        mAppDownloadModel.create(this);

        mAppUpdateModel = new ViewModelProvider(this).get(AppUpdateModel.class);
        mAppUpdateModel.create(this);
        String versionName = mAppUpdateModel.getVersionName(this);

        if (mTvVersion != null) {
            mTvVersion.setText(versionName);
        }

        // State SUCCESS with no app info shows the same "no update" toast as state FAILURE.
        mAppUpdateModel.ldAppCheck().observe(this, viewData -> {
            // A null emission is ignored rather than treated as a failure.
            if (viewData == null) {
                return;
            }
            switch (viewData.getState()) {
                // checking
                case AppCheckViewData.LOADING:
                    showLoadingDialog();
                    break;
                // check finished
                case AppCheckViewData.SUCCESS:
                    // The loading dialog is null if no LOADING state came first, so the dismiss is
                    // guarded.
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    if (viewData.getAppInfo() != null) {
                        showUpdateDialog();
                        // postValue delivers the app info to the download model's observers on a
                        // later main-thread pass, after the update dialog has been shown.
                        mAppDownloadModel.ldAppInfo().postValue(viewData.getAppInfo());
                    } else if (mBleToast != null) {
                        mBleToast.showSuccess(R.string.version_no_update);
                    }
                    break;
                // check failed or nothing found
                case AppCheckViewData.FAILURE:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    if (mBleToast != null) {
                        mBleToast.showSuccess(R.string.version_no_update);
                    }
                    break;
            }
        });
    }

    /**
     * Created once with this activity as context and reused on later checks.
     */
    private void showUpdateDialog() {
        if (mUpdateDialog == null) {
            mUpdateDialog = new AppUpdateDialog(this, false, null, this);
        }
        mUpdateDialog.show();
    }

    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this, false, null);
            mLoadingDialog.setLoading(R.string.version_checking);
        }
        mLoadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards cover the case where the activity is destroyed before initData assigned the
        // models.
        if (mAppDownloadModel != null) {
            mAppDownloadModel.destroy(this);
        }
        if (mAppUpdateModel != null) {
            mAppUpdateModel.destroy(this);
        }
    }
}
