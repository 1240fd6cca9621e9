package com.as.app.rxandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Local broadcasts as an Observable: each subscription registers its own receiver with
 * LocalBroadcastManager for the filter, emits every matching intent with the context it arrived
 * on, and unregisters the receiver when the subscription is unsubscribed. It never completes on
 * its own.
 */
public class RxLocalBroadReceiver {

    private RxLocalBroadReceiver() {
    }

    public static Observable<IntentWithContext> fromBroadcast(final Context context, final IntentFilter intentFilter) {
        return Observable.create(new Observable.OnSubscribe<IntentWithContext>() {
            @Override
            public void call(final Subscriber<? super IntentWithContext> subscriber) {
                final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context receiverContext, Intent intent) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(new IntentWithContext(receiverContext, intent));
                        }
                    }
                };
                manager.registerReceiver(receiver, intentFilter);
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        manager.unregisterReceiver(receiver);
                    }
                }));
            }
        });
    }

    /**
     * One received broadcast: the intent and the context the receiver was called with.
     */
    public static class IntentWithContext {
        private final Context context;
        private final Intent intent;

        public IntentWithContext(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        public Context getContext() {
            return context;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
