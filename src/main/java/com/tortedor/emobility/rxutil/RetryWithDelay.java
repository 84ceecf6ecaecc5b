package com.tortedor.emobility.rxutil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

/**
 * For retryWhen: resubscribes after a delay that grows by the factor with each retry, until the
 * maximum number of retries is used up; then the error is passed on.
 */
public class RetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {

    private final int maxRetries;
    private final int delayMillis;
    private final double factor;
    private int retryCount;

    public RetryWithDelay(int maxRetries, int delayMillis) {
        this(maxRetries, delayMillis, 1.0);
    }

    public RetryWithDelay(int maxRetries, int delayMillis, double factor) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
        this.factor = factor;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> errors) {
        return errors.flatMap(throwable -> {
            if (retryCount < maxRetries) {
                long delay = (long) (delayMillis * Math.pow(factor, retryCount));
                retryCount++;
                return Observable.timer(delay, TimeUnit.MILLISECONDS);
            }
            return Observable.error(throwable);
        });
    }
}
