/*
 * Asks a remote service whether a newer build exists and publishes the result through two
 * LiveData: the check LiveData goes LOADING, then SUCCESS (with the newer AppInfo or null) or
 * FAILURE, and the version LiveData holds current and newer version details. checkForUpdates
 * builds the request through appCheckRemote, which first stores the installed version in the
 * version LiveData; the response mapping then compares the server's version code against it. A
 * version code the user chose to postpone is kept in MMKV and, when checkLater is true, suppresses
 * that one offer. Postponing only works after onCreate has opened the store and before onDestroy
 * drops it.
 */
package com.zenvivik.vassistant.model.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.lifecycle.MutableLiveData;

import com.zenvivik.common.base.BaseViewModel;
import com.zenvivik.common.http.request.RequestFactory;
import com.ixnoria.firmware.framework.http.response.BaseResponse;
import com.ixnoria.firmware.framework.http.response.RetryInfo;
import com.zenvivik.common.util.CollectionUtil;
import com.zenvivik.common.util.PackageUtil;
import com.ixnoria.firmware.framework.util.RxUtil;
import com.zenvivik.vassistant.bean.entity.AppVersionEntity;
import com.zenvivik.vassistant.http.AppCheckRequestBodyEntity;
import com.zenvivik.vassistant.http.AppRepository;
import com.tencent.mmkv.MMKV;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

/**
 * 负责检查APP是否有更新
 **/

public class AppUpdateModel extends BaseViewModel {

    private static final String TAG = "AppUpdateModel";

    private static final String MMKV_ID = "AppUpdate";

    private static final String KEY_UPDATE_LATER = "update_later";

    private Disposable mCheckDisposable;

    private final MutableLiveData<AppCheckViewData> mLdAppCheck = new MutableLiveData<>();

    /**
     * 当前版本和有更新的版本的信息
     */
    private final MutableLiveData<AppVersionViewData> mLdAppVersion = new MutableLiveData<>();

    private MMKV mMMKV;

    public AppUpdateModel() {
        super();
    }

    @Override
    protected void onCreate(@NonNull Context context) {
        super.onCreate(context);
        // The store is opened only once; if opening throws, mMMKV stays null, isLaterVersion then
        // always answers false and setLaterVersion does nothing.
        if (mMMKV == null) {
            try {
                mMMKV = MMKV.mmkvWithID(MMKV_ID);
            }catch (Exception e) {
                Log.e(TAG, "init mmkv failed", e);
            }
        }
    }

    public String getVersionName(Context context) {
        final String name = PackageUtil.getVersionName(context);
        // A null or empty name gives ""; otherwise "V" is prefixed, so "1.2.0" becomes "V1.2.0".
        return TextUtils.isEmpty(name) ? "" : ("V" + name);
    }

    public void checkForUpdates(@NonNull final Context context, final boolean checkLater) {
        // LOADING is posted before the previous check is cancelled, so observers see it even when
        // a check is replaced.
        mLdAppCheck.postValue(new AppCheckViewData(AppCheckViewData.LOADING));
        RxUtil.dispose(mCheckDisposable);
        // appCheckRemote runs right here on the caller's thread, and it calls LiveData.setValue,
        // which must happen on the main thread, so checkForUpdates must be called from there. The
        // resulting request is wrapped in a retry policy before mapping.
        addDispose(mCheckDisposable = RxUtil.observableRetryWhen(appCheckRemote(context), RetryInfo.SHORT)
                .map(response -> {
                    // The result is a list of zero or one item because RxJava's map cannot emit
                    // null; an empty list stands for no update.
                    final List<AppVersionEntity.AppInfo> result = new ArrayList<>(1);
                    // An unavailable response or an empty app list counts as a successful check
                    // with nothing to offer, not as a failure.
                    if (!response.isAvailable() || CollectionUtil.isEmpty(response.getData().getApp())) {
                        return result;
                    }
                    // Only the first entry the server returns is considered.
                    final AppVersionEntity.AppInfo appInfo = response.getData().getApp().get(0);
                    // This value is set by appCheckRemote before the request is sent. While it
                    // is still null, no update is offered.
                    AppVersionViewData viewData = mLdAppVersion.getValue();
                    // With current code 12, a server code of 13 is offered while 12 or lower is
                    // not.
                    if (viewData != null && appInfo.getVerCode() > viewData.getCurVersionCode()) {
                        //有更新
                        if (checkLater && isLaterVersion(appInfo.getVerCode())) return result;
                        result.add(appInfo);
                    }
                    return result;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appInfos -> {
                    // An empty list becomes null info, which the SUCCESS state carries as no
                    // update.
                    final AppVersionEntity.AppInfo appInfo = appInfos.isEmpty() ? null : appInfos.get(0);
                    AppCheckViewData viewData = new AppCheckViewData(AppCheckViewData.SUCCESS);
                    viewData.setAppInfo(appInfo);
                    mLdAppCheck.postValue(viewData);
                    //更新版本显示
                    AppVersionViewData versionViewData = mLdAppVersion.getValue();
                    // The existing object is changed in place and then posted again so observers
                    // refresh; with no update it is reposted holding only the current version, and
                    // if it is null, null is posted.
                    if (versionViewData != null && appInfo != null) {
                        versionViewData.setNewVersionCode(appInfo.getVerCode());
                        versionViewData.setNewVersionName(appInfo.getVerName());
                        versionViewData.setNotes(appInfo.getReleaseNotes());
                    }
                    mLdAppVersion.postValue(versionViewData);
                }, throwable -> {
                    mLdAppCheck.postValue(new AppCheckViewData(AppCheckViewData.FAILURE));
                }));
    }

    private Observable<BaseResponse<AppVersionEntity>> appCheckRemote(Context context) {
        String packageName = null;
        long versionCode = -1;
        String versionName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
            versionCode = PackageInfoCompat.getLongVersionCode(packageInfo);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package yields an error observable, which goes through the retry policy
            // and ends as FAILURE.
            return Observable.error(e);
        }
        AppCheckRequestBodyEntity.AppInfo appInfo = new AppCheckRequestBodyEntity.AppInfo();
        appInfo.setPkgName(packageName);
        // The request field takes an int, so the long version code is cast down.
        appInfo.setVerCode((int)versionCode);
        appInfo.setVerName(versionName);
        // Every request reports the channel as "google".
        appInfo.setChannel("google");
        //更新当前版本信息
        AppVersionViewData viewData = new AppVersionViewData();
        viewData.setCurVersionCode(versionCode);
        viewData.setCurVersionName(versionName);
        // A fresh object replaces the previous one on each check, dropping earlier new-version
        // fields; setValue updates synchronously, so the mapping step can already read it.
        mLdAppVersion.setValue(viewData);

        AppCheckRequestBodyEntity body = new AppCheckRequestBodyEntity();
        List<AppCheckRequestBodyEntity.AppInfo> list = new ArrayList<>(1);
        list.add(appInfo);
        body.setApp(list);
        RequestBody requestBody = RequestFactory.createRequestBody(body);
        return AppRepository.instance().appApi().appCheck(requestBody);
    }

    /////////////// 对外属性: LiveData //////////////////////////

    public MutableLiveData<AppCheckViewData> ldAppCheck() {
        return mLdAppCheck;
    }

    public MutableLiveData<AppVersionViewData> ldAppVersion() {
        return mLdAppVersion;
    }

    @Override
    protected void onDestroy(Context context) {
        super.onDestroy(context);
        // Once the store is dropped, later postpone calls are ignored and postponed versions are
        // no longer skipped.
        mMMKV = null;
    }

    private boolean isLaterVersion(long versionCode) {
        // When nothing is stored the default 0 is used, so no real version code is treated as
        // postponed.
        return mMMKV != null && versionCode == mMMKV.decodeLong(KEY_UPDATE_LATER, 0);
    }

    /**
     * 设置用户选择稍后更新的版本信息
     * @param versionCode
     */
    public void setLaterVersion(long versionCode) {
        if (mMMKV != null) {
            Log.d(TAG, "setLaterVersion: " + versionCode);
            mMMKV.encode(KEY_UPDATE_LATER, versionCode);
        }
    }
}
