/*
 * Ties the update flow to one activity. onCreate obtains activity-scoped AppUpdateModel and
 * AppDownloadModel and observes check results, checkUpdates starts a check that skips a postponed
 * version, and onDestroy releases both models. When a check succeeds with a newer AppInfo, the
 * update dialog is shown and the info is passed on to the download model; choosing later stores
 * that version code so the next check skips it. onCreate must run before checkUpdates, which
 * otherwise does nothing.
 */
package com.zenvivik.vassistant.model.update;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.zenvivik.vassistant.ui.dialog.AppUpdateDialog;

/**
 * APP升级管理
 **/

public class AppUpdater {

    private AppUpdateModel mAppUpdateModel;
    private AppDownloadModel mAppDownloadModel;
    private AppUpdateDialog mUpdateDialog;
    private AppCompatActivity mActivity;

    public void onCreate(@NonNull AppCompatActivity activity) {
        mActivity = activity;
        //设置版本检查的model
        mAppUpdateModel = new ViewModelProvider(activity).get(AppUpdateModel.class);
        mAppUpdateModel.create(activity);
        // The observer is registered before mAppDownloadModel is assigned, so the null check
        // inside covers a result arriving while it is still unset.
        mAppUpdateModel.ldAppCheck().observe(activity, appCheckViewData -> {
            if (appCheckViewData == null) return;
            if (appCheckViewData.getState() == AppCheckViewData.SUCCESS &&
                    appCheckViewData.getAppInfo() != null) {
                showUpdateDialog();
                if (mAppDownloadModel != null) {
                    mAppDownloadModel.ldAppInfo().postValue(appCheckViewData.getAppInfo());
                }
            }
        });
        //设置下载模块
        mAppDownloadModel = new ViewModelProvider(activity).get(AppDownloadModel.class);
        mAppDownloadModel.create(activity);
    }

    public void checkUpdates() {
        if (mAppUpdateModel != null && mActivity != null) {
            mAppUpdateModel.checkForUpdates(mActivity, true);
        }
    }

    public void onDestroy() {
        if (mAppUpdateModel != null && mActivity != null) {
            mAppUpdateModel.destroy(mActivity);
        }
        if (mAppDownloadModel != null && mActivity != null) {
            mAppDownloadModel.destroy(mActivity);
        }
        // Clearing the activity makes later checkUpdates and showUpdateDialog calls do nothing.
        mActivity = null;
    }

    private void showUpdateDialog() {
        if (mUpdateDialog == null && mActivity != null) {
            // The dialog is built once and reused; later successful checks just show it again.
            mUpdateDialog = new AppUpdateDialog(mActivity, false, null, mActivity);
            mUpdateDialog.setListener(new AppUpdateDialog.Listener() {
                @Override
                public void onUpdate() {

                }

                @Override
                public void onLater(long versionCode) {
                    if (mAppUpdateModel != null) {
                        mAppUpdateModel.setLaterVersion(versionCode);
                    }
                }
            });
        }
        if (mUpdateDialog != null) {
            mUpdateDialog.show();
        }
    }
}
