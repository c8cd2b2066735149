/*
 * No-op implementation of RxDownloadListener, so a subclass overrides only the callbacks it needs.
 */
package com.ixnoria.firmware.framework.http.request.download;

public class RxDownloadListenerAdapter implements RxDownloadListener {

    @Override
    public void onStart() {}

    @Override
    public void onProgress(int progress) {}

    @Override
    public void onSuccess() {}

    @Override
    public void onFail(String desc) {}
}
