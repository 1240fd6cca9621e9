// Stands in for the NetEase IM UI kit's system-message unread holder
// (com.netease.nim.uikit.SystemMessageUnreadManager).
package com.netease.nim.uikit;

public class SystemMessageUnreadManager {
    private static final SystemMessageUnreadManager instance = new SystemMessageUnreadManager();
    private volatile int sysMsgUnreadCount;

    public static SystemMessageUnreadManager getInstance() {
        return instance;
    }

    public int getSysMsgUnreadCount() {
        return sysMsgUnreadCount;
    }

    public void setSysMsgUnreadCount(int count) {
        sysMsgUnreadCount = count;
    }
}
