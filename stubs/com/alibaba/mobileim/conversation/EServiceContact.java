// Stands in for the Alibaba IM SDK's customer-service contact (com.alibaba.mobileim.conversation.EServiceContact):
// a shop account and the staff group to route to (0: the account itself).
package com.alibaba.mobileim.conversation;

public class EServiceContact {
    private final String userId;
    private final int groupId;

    public EServiceContact(String userId, int groupId) {
        this.userId = userId;
        this.groupId = groupId;
    }

    /** Bypassing the routing among the shop's staff: this stand-in has no staff to route among. */
    public void setNeedByPass(boolean needByPass) {
    }

    public String getUserId() {
        return userId;
    }

    public int getGroupId() {
        return groupId;
    }
}
