/*
 * Builds one Retrofit instance per repository, in the constructor. It uses an OkHttp client with
 * 15-second connect, read and write timeouts and retry on connection failure. It adds the
 * interceptors and base URL that the subclass supplies, Gson conversion and RxJava2 call adapters.
 * Subclasses reach it through retrofit() to create their service interfaces.
 */
package com.zenvivik.common.http.request;

import com.zenvivik.common.base.GlobalConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class BaseHttpRepository {

    private final Retrofit mRetrofit;

    public static final long DEFAULT_TIMEOUT = 15L;
    /**
     * Calls the overridable interceptors() and baseUrl() during construction, so overrides run
     * before any subclass field initialisers and must not depend on them.
     */
    public BaseHttpRepository() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);

        // Added in list order, so the base list's logging interceptor runs first and sees each
        // request before later interceptors add headers.
        for (Interceptor interceptor : interceptors()) {
            builder.addInterceptor(interceptor);
        }

        mRetrofit = new Retrofit.Builder()
                .client(builder.build())
                .baseUrl(baseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    protected Retrofit retrofit() {
        return mRetrofit;
    }

    protected List<Interceptor> interceptors() {
        List<Interceptor> interceptors = new ArrayList<>();
        // Body-level logging is added only when debug logging is on. The returned list is mutable,
        // so subclasses can append to it.
        if (GlobalConfig.instance().isDebugLogEnable()) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            interceptors.add(interceptor);
        }
        return interceptors;
    }

    protected abstract String baseUrl();

}
