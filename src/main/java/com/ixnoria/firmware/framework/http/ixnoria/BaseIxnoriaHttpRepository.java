package com.ixnoria.firmware.framework.http.ixnoria;

import com.ixnoria.firmware.FirmwareConfig;
import com.ixnoria.firmware.framework.http.request.BaseHttpRepository;

import java.util.List;

import okhttp3.Interceptor;

/**
 * Base repository for the cloud endpoints. It picks the base URL and adds the header interceptor
 * to the inherited chain.
 */
public abstract class BaseIxnoriaHttpRepository extends BaseHttpRepository {

    protected static final String BASE_URL_TEST = "https://cloud-test.example/";
    protected static final String BASE_URL_PROD = "https://cloud.example/";

    /**
     * isTest chooses the test base URL; any other value gets the production one. A base URL set in
     * FirmwareConfig stands for both.
     */
    public BaseIxnoriaHttpRepository(boolean isTest) {
        super(FirmwareConfig.instance().getBaseUrl() != null ? FirmwareConfig.instance().getBaseUrl()
                : isTest ? BASE_URL_TEST : BASE_URL_PROD);
    }

    @Override
    protected List<Interceptor> interceptors() {
        // super.interceptors() must return a modifiable list, because the header interceptor is
        // appended to its end.
        List<Interceptor> interceptors = super.interceptors();
        interceptors.add(new IxnoriaHeaderInterceptor());
        return interceptors;
    }
}
