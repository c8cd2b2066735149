/*
 * Declares the Retrofit endpoints of the firmware service: two POST calls that send a prebuilt
 * request body (a firmware list lookup and a log report) and one GET for the support list, each
 * returned as an RxJava Observable.
 */
package com.ixnoria.firmware.source.http;

import com.ixnoria.firmware.framework.http.response.BaseResponse;
import com.ixnoria.firmware.source.bean.FwSupportEntity;
import com.ixnoria.firmware.source.bean.FwVersionEntityList;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface FwApi {
    @POST("api/v1/system/firmwarelist")
    Observable<FwVersionEntityList> firmwareList(@Body RequestBody body);

    @POST("api/v1/alog")
    Observable<BaseResponse> report(@Body RequestBody body);

    @GET("api/v1/system/supportlist")
    Observable<BaseResponse<List<FwSupportEntity>>> supportList();
}
