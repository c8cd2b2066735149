/*
 * Returns fixed values from the ak() and sk() hooks of BaseHeaderInterceptor;
 * BaseIxnoriaHttpRepository adds an instance of it to its OkHttp interceptor list.
 */
package com.ixnoria.firmware.framework.http.ixnoria;

import com.ixnoria.firmware.framework.http.request.interceptor.BaseHeaderInterceptor;

public class IxnoriaHeaderInterceptor extends BaseHeaderInterceptor {
    private static final String AK = "YOUR_ACCESS_KEY";
    private static final String SK = "YOUR_SECRET_KEY";

    @Override
    protected String ak() {
        return AK;
    }

    @Override
    protected String sk() {
        return SK;
    }

}
