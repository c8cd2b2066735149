/*
 * Callbacks for a download's start, whole-number progress, success, and failure with a
 * description.
 */
package com.ixnoria.firmware.framework.http.request.download;

/**
 * 下载监听器
 *
 */
public interface RxDownloadListener {

    void onStart();

    void onProgress(int progress);

    void onSuccess();

    void onFail(String desc);
}
