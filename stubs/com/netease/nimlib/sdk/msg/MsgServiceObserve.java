// Stands in for the NetEase IM SDK's message events (com.netease.nimlib.sdk.msg.MsgServiceObserve):
// incoming messages and the logged-in account's sent ones, told on the main thread.
package com.netease.nimlib.sdk.msg;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MsgServiceObserve {
    private final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<IMMessage>> statusObservers = new CopyOnWriteArrayList<>();

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        if (register) receiveObservers.add(observer);
        else receiveObservers.remove(observer);
    }

    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        if (register) statusObservers.add(observer);
        else statusObservers.remove(observer);
    }

    void notifyReceived(final IMMessage message) {
        post(new Runnable() {
            @Override
            public void run() {
                for (Observer<List<IMMessage>> o : receiveObservers) o.onEvent(Collections.singletonList(message));
            }
        });
    }

    /**
     * This fires once, when the logged-in account's message is stored. The SDK instead tells each
     * change of a message's status, such as sending and then success or failure.
     */
    void notifyStatus(final IMMessage message) {
        post(new Runnable() {
            @Override
            public void run() {
                for (Observer<IMMessage> o : statusObservers) o.onEvent(message);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
