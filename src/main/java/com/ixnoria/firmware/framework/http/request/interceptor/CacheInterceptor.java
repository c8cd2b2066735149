/*
 * Interceptor whose intercept returns null without calling proceed on the chain.
 */
package com.ixnoria.firmware.framework.http.request.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class CacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return null;
    }
}
