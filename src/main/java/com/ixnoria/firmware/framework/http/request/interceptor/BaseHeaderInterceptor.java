/*
 * Adds signing headers to every outgoing request. It collects the query parameters and the encoded
 * path. It passes these, with the method, the body and the subclass's ak and sk values, to
 * RequestFactory.headers. It then appends the returned headers to a rebuilt request before
 * proceeding.
 */
package com.ixnoria.firmware.framework.http.request.interceptor;

import com.ixnoria.firmware.framework.http.request.RequestFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class BaseHeaderInterceptor implements Interceptor {

    protected abstract String ak();

    protected abstract String sk();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        String uri = request.url().encodedPath();
        HashMap<String, String> params = new HashMap<>();
        // For a name repeated in the query, queryParameter returns its first value, so the later
        // values never reach the map.
        for (String p : url.queryParameterNames()) {
            params.put(p, url.queryParameter(p));
        }
        Request.Builder builder = request.newBuilder();

        RequestBody body = request.body();
        if (body != null) {
            builder.method(request.method(), body);
        }
        Map<String, String> headers = RequestFactory.headers(ak(), sk(), request.method(), uri, body, params);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // addHeader appends, so a header already on the request is kept alongside the new one.
            builder.addHeader(entry.getKey(), entry.getValue());
        }

        Request newRequest = builder.build();
        return chain.proceed(newRequest);
    }
}
