/*
 * Gives out one repository per API environment and picks the test or production instance from the
 * FirmwareConfig flag on every call. It builds FwApi proxies from the Retrofit instance that the
 * base class supplies.
 */
package com.ixnoria.firmware.source.http;

import com.ixnoria.firmware.FirmwareConfig;
import com.ixnoria.firmware.framework.http.ixnoria.BaseIxnoriaHttpRepository;

public class FwRepository extends BaseIxnoriaHttpRepository {
    /**
     * volatile is required for the double-checked locking below, so that another thread never sees
     * a half-built instance; both instances share the class lock.
     */
    private static volatile FwRepository prodInstance;
    private static volatile FwRepository testInstance;

    private FwRepository(boolean isTestApi) {
        super(isTestApi);
    }

    public static FwRepository instance() {
        // The flag is read on each call, so both instances can exist at once, and changing the
        // flag changes which one later callers get.
        if (FirmwareConfig.instance().isTestApi()) {
            return testInstance();
        }
        return prodInstance();
    }

    private static FwRepository prodInstance() {
        if (prodInstance == null) {
            synchronized (FwRepository.class) {
                if (prodInstance == null) {
                    prodInstance = new FwRepository(false);
                }
            }
        }
        return prodInstance;
    }

    private static FwRepository testInstance() {
        if (testInstance == null) {
            synchronized (FwRepository.class) {
                if (testInstance == null) {
                    testInstance = new FwRepository(true);
                }
            }
        }
        return testInstance;
    }

    public FwApi fwApi() {
        // Retrofit.create returns a new proxy on each call; nothing is cached here.
        return retrofit().create(FwApi.class);
    }
}
