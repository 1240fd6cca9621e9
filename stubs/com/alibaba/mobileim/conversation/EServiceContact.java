// Stands in for the Alibaba IM SDK's customer-service contact (com.alibaba.mobileim.conversation.EServiceContact):
// a shop account, the staff group to route to (0: the account itself), and whether routing is bypassed.
package com.alibaba.mobileim.conversation;

public class EServiceContact {
    private final String userId;
    private final int groupId;
    private boolean needByPass;

    public EServiceContact(String userId, int groupId) {
        this.userId = userId;
        this.groupId = groupId;
    }

    public void setNeedByPass(boolean needByPass) {
        this.needByPass = needByPass;
    }

    public String getUserId() {
        return userId;
    }

    public int getGroupId() {
        return groupId;
    }
}
