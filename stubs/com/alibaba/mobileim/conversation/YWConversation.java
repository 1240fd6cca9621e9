// Stands in for the Alibaba IM SDK's conversation (com.alibaba.mobileim.conversation.YWConversation):
// one chat of an account's kit (a person, a customer-service contact or a tribe), kept in memory.
package com.alibaba.mobileim.conversation;

public class YWConversation {
    private final String conversationId;
    private final String title;

    public YWConversation(String conversationId, String title) {
        this.conversationId = conversationId;
        this.title = title;
    }

    public String getConversationId() {
        return conversationId;
    }

    /** What the chat is shown as: the person's or contact's id, or the tribe's number. */
    public String getConversationTitle() {
        return title;
    }
}
