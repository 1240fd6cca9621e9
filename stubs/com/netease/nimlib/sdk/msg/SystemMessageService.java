// Stands in for the NetEase IM SDK's system messages (com.netease.nimlib.sdk.msg.SystemMessageService):
// in memory, the team invitations each account has been sent.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemMessageService {
    private final Map<String, List<String>> unread = new HashMap<>();

    public synchronized void addSystemMessage(String toAccount, String content) {
        if (!unread.containsKey(toAccount)) unread.put(toAccount, new ArrayList<String>());
        unread.get(toAccount).add(content);
    }

    public synchronized int querySystemMessageUnreadCountBlock() {
        List<String> list = unread.get(NIMClient.getService(AuthService.class).getAccount());
        return list == null ? 0 : list.size();
    }
}
