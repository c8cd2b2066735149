/*
 * Fetches an update APK into the app's external "app_update" directory and reports progress
 * through a LiveData of RxDownloadState. download() cancels any earlier job, then, on the io
 * scheduler, reuses a cached file whose MD5 equals the expected checksum, or else empties the
 * directory, downloads again and verifies the checksum when the download stream ends. Every error,
 * whether a bad URL, a network failure or a checksum mismatch, reaches observers as a single
 * FAILURE state. The second LiveData holds app info that callers push in; nothing in this class
 * reads it.
 */
package com.zenvivik.vassistant.model.update;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.zenvivik.common.base.BaseViewModel;
import com.ixnoria.firmware.framework.http.request.download.RxDownloadState;
import com.ixnoria.firmware.framework.http.request.download.RxDownloader;
import com.ixnoria.firmware.framework.util.FileUtil;
import com.ixnoria.firmware.framework.util.MD5Util;
import com.ixnoria.firmware.framework.util.RxUtil;
import com.ixnoria.firmware.framework.util.UrlUtil;
import com.zenvivik.vassistant.bean.entity.AppVersionEntity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * APP下载管理类，负责检查下载地址、是否已有下载文件
 **/

public class AppDownloadModel extends BaseViewModel {

    private static final String TAG = "AppDownloadModel";

    private Disposable mDownloadDisposable;

    private final MutableLiveData<RxDownloadState> mLdAppDownload = new MutableLiveData<>();

    /**
     * 要下载的APP的信息
     */
    private final MutableLiveData<AppVersionEntity.AppInfo> mLdAppInfo = new MutableLiveData<>();

    public AppDownloadModel() {
        super();
    }

    /**
     * 下载指定的APP<br>
     *     要下载的APP可能是已经下载好放在本地缓存里的，需要先检查
     * @param context Context
     * @param appInfo 要下载的APP的信息
     */
    public void download(Context context, AppVersionEntity.AppInfo appInfo) {
        //先注销之前可能还在下载的任务
        RxUtil.dispose(mDownloadDisposable);
        Log.d(TAG, "download: " + appInfo);
        // Deferring moves the file checks and MD5 hashing to subscription time, so they run on the
        // io thread rather than on the caller's thread.
        final Observable<RxDownloadState> observable = Observable.defer(() -> {
            final File dir = context.getExternalFilesDir("app_update");
            // The version code is part of the name, so a file left from another version never
            // matches dest and is wiped by the directory clear below.
            final File dest = new File(dir, "NeckbandRemote_V" + appInfo.getVerCode() + ".apk");
            // A cached file is used only when its hash equals the server checksum; then a single
            // SUCCESS state pointing at it is emitted and no network request is made.
            if (dest.exists() && TextUtils.equals(MD5Util.md5(dest), appInfo.getChecksum())) {
                Log.d(TAG, "apk exists and md5 matched");
                final RxDownloadState downloadState = new RxDownloadState(RxDownloadState.SUCCESS);
                downloadState.setDest(dest);
                return Observable.just(downloadState);
            }
            //如果原来的更新文件存在的话先清理文件
            FileUtil.clearDirectory(dest.getParentFile());
            if (UrlUtil.checkUrl(appInfo.getUrl())) {
                Log.d(TAG, "download from remote");
                // publish shares one download subscription between two branches: every state
                // except the last passes straight through, while the last is held until the
                // finished file's MD5 is checked. Because skipLast(1) holds each item until the
                // next one arrives, progress states reach observers one step late.
                return RxDownloader.rxDownload(appInfo.getUrl(), dest)
                        .publish(shared -> Observable.merge(
                                shared.skipLast(1),
                                shared.takeLast(1).flatMap(last -> {
                                    if (dest.exists() && TextUtils.equals(MD5Util.md5(dest), appInfo.getChecksum())) {
                                        return Observable.just(last);
                                    }
                                    Log.d(TAG, "downloaded apk md5 not matched");
                                    // The mismatched file is deleted before the error is raised,
                                    // so the next download() call cannot mistake it for a valid
                                    // cache.
                                    if (dest.exists()) {
                                        dest.delete();
                                    }
                                    return Observable.<RxDownloadState>error(new Throwable("Checksum mismatch: " + appInfo.getUrl()));
                                })));
            }
            // An unusable URL fails at once; the subscriber turns it into FAILURE like any other
            // error.
            return Observable.error(new Throwable("URL unavailable: " + appInfo.getUrl()));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        // The subscription is kept in mDownloadDisposable so the next download() call can cancel
        // it before starting another.
        addDispose(mDownloadDisposable = observable.subscribe(
                mLdAppDownload::postValue,
                throwable -> {
                    // The throwable's details are dropped; observers only see a bare FAILURE
                    // state.
                    mLdAppDownload.postValue(new RxDownloadState(RxDownloadState.FAILURE));
                }));
    }

    public MutableLiveData<RxDownloadState> ldAppDownload() {
        return mLdAppDownload;
    }

    public MutableLiveData<AppVersionEntity.AppInfo> ldAppInfo() {
        return mLdAppInfo;
    }
}
