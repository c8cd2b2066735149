/*
 * Builds one Retrofit instance per repository on an OkHttp client that uses the same timeout for
 * connect, read and write, and retries on connection failure; Gson converts bodies and RxJava 2
 * adapts calls. Subclasses reach the instance through retrofit() and can override interceptors()
 * to choose what is added to the client. interceptors() runs inside this constructor, so an
 * override cannot rely on subclass fields, which Java has not yet assigned at that point.
 */
package com.ixnoria.firmware.framework.http.request;

import com.ixnoria.firmware.FirmwareConfig;
import com.ixnoria.firmware.framework.log.VLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * http request repository
 */
public abstract class BaseHttpRepository {
    /**
     * Counted in seconds, because each builder call below pairs it with TimeUnit.SECONDS.
     */
    public static final long DEFAULT_TIMEOUT = 15;//默认超时时间
    private final Retrofit mRetrofit;

    public BaseHttpRepository(String baseUrl) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        List<Interceptor> interceptors = interceptors();

        // Interceptors are added in list order, which is the order OkHttp runs them.
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }

        mRetrofit = new Retrofit.Builder().client(builder.build())
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
    }

    protected Retrofit retrofit() {
        return mRetrofit;
    }

    protected List<Interceptor> interceptors() {
        List<Interceptor> interceptors = new ArrayList<>();
        // Logging is only attached when debug logging is on, so by default the list is empty.
        if (FirmwareConfig.instance().isEnableDebugLog()) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(s -> {
                if (s != null) {
                    VLog.d("OkHttp", s);
                }
            });
            // BODY level logs request and response lines, headers and full bodies.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            interceptors.add(loggingInterceptor);
        }
        return interceptors;
    }
}
