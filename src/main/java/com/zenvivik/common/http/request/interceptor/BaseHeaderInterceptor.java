/*
 * Signs each outgoing OkHttp request. It collects the query parameters into a map and passes
 * method, encoded path, body and parameters, with the subclass's two keys, to
 * RequestFactory.headers. It adds the resulting headers and forwards the rebuilt request down the
 * chain.
 */
package com.zenvivik.common.http.request.interceptor;

import com.zenvivik.common.http.request.RequestFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class BaseHeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        HttpUrl httpUrl = originalRequest.url();
        // The encoded path is what gets signed, so percent-escapes appear as sent, not decoded.
        String path = originalRequest.url().encodedPath();

        HashMap<String, String> params = new HashMap<>();
        Set<String> names = httpUrl.queryParameterNames();
        for (String name : names) {
            // For a repeated query name only the first value is kept, since queryParameter returns
            // the first match.
            params.put(name, httpUrl.queryParameter(name));
        }

        final Request.Builder builder = originalRequest.newBuilder();

        RequestBody requestBody = originalRequest.body();
        if (requestBody != null) {
            builder.method(originalRequest.method(), requestBody);
        }

        Map<String, String> headers = RequestFactory.headers(ak(), sk(),
                originalRequest.method(),
                path, requestBody, params);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // addHeader appends, so a header the caller already set stays alongside the new one
            // rather than being replaced.
            builder.addHeader(header.getKey(), header.getValue());
        }

        Request request = builder.build();
        return chain.proceed(request);
    }

    protected abstract String ak();
    protected abstract String sk();

}
