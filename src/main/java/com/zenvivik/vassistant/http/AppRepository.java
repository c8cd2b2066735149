/*
 * Hands out one lazily built repository per API environment, choosing the test or production
 * instance from the firmware config on every instance() call. The app service interface is created
 * from the Retrofit client that the base repository supplies.
 */
package com.zenvivik.vassistant.http;

import com.zenvivik.vassistant.http.service.AppApi;
import com.ixnoria.firmware.FirmwareConfig;
import com.ixnoria.firmware.framework.http.ixnoria.BaseIxnoriaHttpRepository;

public class AppRepository extends BaseIxnoriaHttpRepository {
    /**
     * Volatile so that the double-checked locking below publishes a fully constructed instance to
     * other threads.
     */
    private static volatile AppRepository testInstance;
    private static volatile AppRepository prodInstance;
    
    public static AppRepository instance() {
        if (FirmwareConfig.instance().isTestApi()) {
            return testInstance();
        } else {
            return prodInstance();
        }
    }
    
    private static AppRepository prodInstance() {
        if (prodInstance == null) {
            // Both environments share the class lock. The second null check stops two threads that
            // both passed the first check from each building an instance.
            synchronized (AppRepository.class) {
                if (prodInstance == null) {
                    prodInstance = new AppRepository(false);
                }
            }
        }
        return prodInstance;
    }
    
    private static AppRepository testInstance() {
        if (testInstance == null) {
            synchronized (AppRepository.class) {
                if (testInstance == null) {
                    testInstance = new AppRepository(true);
                }
            }
        }
        return testInstance;
    }
    
    private AppRepository(boolean isTest) {
        super(isTest);
    }
    
    public AppApi appApi() {
        return retrofit().create(AppApi.class);
    }
}
