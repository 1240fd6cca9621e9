// Stands in for the NetEase IM SDK's message (com.netease.nimlib.sdk.msg.model.IMMessage): a text
// message from one account to another.
package com.netease.nimlib.sdk.msg.model;

public class IMMessage {
    private final String fromAccount;
    private final String toAccount;
    private final String content;

    public IMMessage(String fromAccount, String toAccount, String content) {
        this.fromAccount = fromAccount;
        this.toAccount = toAccount;
        this.content = content;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getToAccount() {
        return toAccount;
    }

    public String getContent() {
        return content;
    }
}
