package com.as.app.rxandroid;

import rx.Subscriber;

/**
 * Subscriber with empty defaults, so callers override only what they need (usually onNext, and
 * onError where a failure must be shown). An error not handled by the caller is printed instead
 * of being rethrown as OnErrorNotImplementedException.
 */
public class CommonSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onNext(T t) {
    }
}
