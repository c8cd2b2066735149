/*
 * Specialises the Retrofit repository base for one cloud service. It appends a header-signing
 * interceptor after any logging interceptor from the parent, and it picks the test or production
 * domain from GlobalConfig's test-API flag.
 */
package com.zenvivik.common.http.ixnoria;

import com.zenvivik.common.base.GlobalConfig;
import com.zenvivik.common.http.request.BaseHttpRepository;
import com.ixnoria.firmware.framework.http.ixnoria.IxnoriaHeaderInterceptor;

import java.util.List;

import okhttp3.Interceptor;

public abstract class BaseIxnoriaHttpRepository extends BaseHttpRepository {

    protected static final String TEST_DOMAIN = "https://cloud-test.vendor.example/";
    protected static final String DOMAIN = "https://cloud.vendor.example/";

    @Override
    protected List<Interceptor> interceptors() {
        List<Interceptor> interceptors = super.interceptors();
        interceptors.add(new IxnoriaHeaderInterceptor());
        return interceptors;
    }

    @Override
    protected String baseUrl() {
        // Read once, inside the parent constructor, so flipping the flag later does not move an
        // existing repository.
        return GlobalConfig.instance().isTestApi() ? TEST_DOMAIN : DOMAIN;
    }

}
