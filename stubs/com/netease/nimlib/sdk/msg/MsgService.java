// Stands in for the NetEase IM SDK's message service (com.netease.nimlib.sdk.msg.MsgService). The
// messages of every account sit in one in-memory store, as the server would hold them: a message to
// the logged-in account is an incoming one and stays unread until its chat is opened.
package com.netease.nimlib.sdk.msg;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MsgService {
    private final List<IMMessage> messages = new ArrayList<>();
    private final Set<IMMessage> unread = new HashSet<>();

    /** Stores the message; observers hear of it when it comes to or from the logged-in account. */
    public boolean sendMessage(IMMessage message) {
        if (TextUtils.isEmpty(message.getFromAccount()) || TextUtils.isEmpty(message.getToAccount()))
            return false;
        String me = account();
        synchronized (this) {
            messages.add(message);
            unread.add(message);
        }
        MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
        if (message.getToAccount().equals(me)) {
            observe.notifyReceived(message);
        } else if (message.getFromAccount().equals(me)) {
            observe.notifyStatus(message);
        }
        return true;
    }

    public synchronized int getTotalUnreadCount() {
        String me = account();
        int count = 0;
        for (IMMessage m : unread) {
            if (m.getToAccount().equals(me)) count++;
        }
        return count;
    }

    /** The chat between the logged-in account and the partner, oldest first. */
    public synchronized List<IMMessage> queryMessageListBlock(String partner) {
        String me = account();
        List<IMMessage> list = new ArrayList<>();
        for (IMMessage m : messages) {
            if (me != null && isBetween(m, me, partner)) list.add(m);
        }
        return list;
    }

    /** Marks the partner's messages to the logged-in account read. */
    public synchronized void clearUnreadCount(String partner) {
        for (IMMessage m : queryMessageListBlock(partner)) {
            if (m.getFromAccount().equals(partner)) unread.remove(m);
        }
    }

    /** One entry per chat partner of the logged-in account, the latest chat first. */
    public synchronized List<RecentContact> queryRecentContactsBlock() {
        String me = account();
        Map<String, IMMessage> last = new LinkedHashMap<>();
        for (IMMessage m : messages) {
            if (me == null) break;
            String partner = me.equals(m.getFromAccount()) ? m.getToAccount()
                    : me.equals(m.getToAccount()) ? m.getFromAccount() : null;
            if (partner != null) {
                last.remove(partner);
                last.put(partner, m);
            }
        }
        List<RecentContact> list = new ArrayList<>();
        for (Map.Entry<String, IMMessage> e : last.entrySet()) {
            int count = 0;
            for (IMMessage m : unread) {
                if (m.getToAccount().equals(me) && m.getFromAccount().equals(e.getKey())) count++;
            }
            list.add(new RecentContact(e.getKey(), e.getValue().getContent(), count));
        }
        Collections.reverse(list);
        return list;
    }

    private static boolean isBetween(IMMessage m, String a, String b) {
        return (a.equals(m.getFromAccount()) && b.equals(m.getToAccount()))
                || (b.equals(m.getFromAccount()) && a.equals(m.getToAccount()));
    }

    private static String account() {
        return NIMClient.getService(AuthService.class).getAccount();
    }
}
