// Stands in for the Alibaba IM SDK's conversation (com.alibaba.mobileim.conversation.YWConversation):
// one chat of an account's kit (a person, a customer-service contact or a tribe), with the messages
// sent in it and the unsent draft, kept in memory.
package com.alibaba.mobileim.conversation;

import java.util.ArrayList;
import java.util.List;

public class YWConversation {
    private final String conversationId;
    private final String title;
    private final List<String> messages = new ArrayList<>();
    private String draft = "";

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

    public List<String> getMessages() {
        return messages;
    }

    public void sendMessage(String text) {
        messages.add(text);
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }
}
