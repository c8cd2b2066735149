/*
 * Declares one endpoint that posts a caller-built body to the app check path and emits the wrapped
 * version entity as an Observable.
 */
package com.zenvivik.vassistant.http.service;

import com.ixnoria.firmware.framework.http.response.BaseResponse;
import com.zenvivik.vassistant.bean.entity.AppVersionEntity;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AppApi {
    @POST("api/v1/system/appcheck")
    Observable<BaseResponse<AppVersionEntity>> appCheck(@Body RequestBody body);
}
