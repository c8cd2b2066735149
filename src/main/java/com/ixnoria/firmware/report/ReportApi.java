/*
 * Retrofit endpoint that POSTs a prebuilt report body, emitting only completion or error.
 */
package com.ixnoria.firmware.report;

import io.reactivex.Completable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ReportApi {
    @POST("api/v1/alog")
    Completable report(@Body RequestBody body);
}
