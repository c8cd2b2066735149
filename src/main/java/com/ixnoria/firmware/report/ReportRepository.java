/*
 * Hands out one lazily created repository per API environment, choosing test or production from
 * the firmware config on each call, and builds the report endpoint from the inherited Retrofit
 * instance.
 */
package com.ixnoria.firmware.report;

import com.ixnoria.firmware.FirmwareConfig;
import com.ixnoria.firmware.framework.http.ixnoria.BaseIxnoriaHttpRepository;

public class ReportRepository extends BaseIxnoriaHttpRepository {
    private static volatile ReportRepository prodInstance;
    private static volatile ReportRepository testInstance;

    private ReportRepository(boolean isTest) {
        super(isTest);
    }

    /**
     * The flag is read every time, so switching it at runtime returns the other cached instance
     * rather than rebuilding one.
     */
    public static ReportRepository instance() {
        return FirmwareConfig.instance().isTestApi() ? testInstance() : prodInstance();
    }

    private static ReportRepository prodInstance() {
        // Double-checked locking: the volatile fields let other threads see the fully constructed
        // instance without taking the lock.
        if (prodInstance == null) {
            synchronized (ReportRepository.class) {
                if (prodInstance == null) {
                    prodInstance = new ReportRepository(false);
                }
            }
        }
        return prodInstance;
    }

    private static ReportRepository testInstance() {
        if (testInstance == null) {
            synchronized (ReportRepository.class) {
                if (testInstance == null) {
                    testInstance = new ReportRepository(true);
                }
            }
        }
        return testInstance;
    }

    public ReportApi reportApi() {
        return retrofit().create(ReportApi.class);
    }
}
