/*
 * Retry policy made of a delay, its time unit and a retry count. LONG waits 1000 ms up to 3 times,
 * SHORT waits 100 ms up to 2 times, and custom builds any other policy.
 */
package com.ixnoria.firmware.framework.http.response;

import java.util.concurrent.TimeUnit;

public class RetryInfo {

    /**
     * Shared mutable instances: calling a setter on LONG or SHORT changes it for every holder,
     * while custom returns a fresh object.
     */
    public static final RetryInfo LONG  = new RetryInfo(1000, TimeUnit.MILLISECONDS, 3);
    public static final RetryInfo SHORT = new RetryInfo(100, TimeUnit.MILLISECONDS, 2);

    private long      delay;
    private TimeUnit  timeUnit;
    private int       retryCount;

    /**
     * Package-private, so code outside this package goes through custom or the constants.
     */
    RetryInfo(long delay, TimeUnit timeUnit, int retryCount) {
        this.delay = delay;
        this.timeUnit = timeUnit;
        this.retryCount = retryCount;
    }

    public static RetryInfo custom(long delay, TimeUnit timeUnit, int retryCount) {
        return new RetryInfo(delay, timeUnit, retryCount);
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
