/*
 * RxJava 2 helpers that dispose subscriptions and add retry behaviour to an Observable.
 * observableRetryWhen picks one of two retry styles. If the delay is positive, it uses retryWhen
 * with the counting handler from retryWhen(). Otherwise it resubscribes at once through retry(n).
 */
package com.ixnoria.firmware.framework.util;

import com.ixnoria.firmware.framework.http.response.RetryInfo;
import com.ixnoria.firmware.framework.log.VLog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

public class RxUtil {

    private static final String TAG = "RxUtil";

    private RxUtil() {
    }

    public static void dispose(Disposable... subscriptions) {
        if (!CollectionUtil.isEmpty(subscriptions)) {
            for (Disposable subscription : subscriptions) {
                if (subscription != null && !subscription.isDisposed()) {
                    subscription.dispose();
                }
            }
        }
    }

    public static boolean isDisposed(Disposable subscription) {
        // A null subscription counts as disposed, so callers can use this before anything has been
        // subscribed.
        return subscription == null || subscription.isDisposed();
    }

    public static Function<Observable<Throwable>, ObservableSource<?>> retryWhen(final RetryInfo info) {
        return new Function<Observable<Throwable>, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Observable<Throwable> observable) throws Exception {
                return observable.flatMap(new Function<Throwable, ObservableSource<?>>() {
                    // count lives in the inner function created for this one retryWhen
                    // subscription, and it is not reset when a retry succeeds.
                    private long count = 0;

                    @Override
                    public ObservableSource<?> apply(Throwable throwable) throws Exception {
                        VLog.d(TAG, "retryWhen count: " + count);
                        // With retryCount 3, the first three errors each wait getDelay() and then
                        // trigger a resubscription. The fourth error is passed downstream as the
                        // final error.
                        if (count < info.getRetryCount()) {
                            count++;
                            // When the timer emits, retryWhen resubscribes to the source.
                            return Observable.timer(info.getDelay(), info.getTimeUnit());
                        } else {
                            VLog.e(TAG, "retry out of times because: " + throwable.getMessage());
                            return Observable.error(throwable);
                        }
                    }
                });
            }
        };
    }

    public static <T> Observable<T> observableRetryWhen(Observable<T> observable, RetryInfo info) {
        if (info != null) {
            // With a delay of zero or less, retry(n) resubscribes immediately, up to n times. A
            // null info leaves the observable unchanged, with no retries.
            if (info.getDelay() > 0) {
                observable = observable.retryWhen(RxUtil.retryWhen(info));
            } else {
                observable = observable.retry(info.getRetryCount());
            }
        }
        return observable;
    }
}
