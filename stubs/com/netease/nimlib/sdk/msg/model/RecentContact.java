// Stands in for the NetEase IM SDK's recent contact (com.netease.nimlib.sdk.msg.model.RecentContact):
// one chat partner with the last message and the unread count.
package com.netease.nimlib.sdk.msg.model;

public class RecentContact {
    private final String contactId;
    private final String content;
    private final int unreadCount;

    public RecentContact(String contactId, String content, int unreadCount) {
        this.contactId = contactId;
        this.content = content;
        this.unreadCount = unreadCount;
    }

    public String getContactId() {
        return contactId;
    }

    public String getContent() {
        return content;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
