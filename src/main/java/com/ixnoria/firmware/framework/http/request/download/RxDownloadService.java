/*
 * Retrofit endpoint that fetches any given URL as a streamed body, so a large file is not held in
 * memory before it is written.
 */
package com.ixnoria.firmware.framework.http.request.download;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface RxDownloadService {

    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);
}
