// Stands in for the Alibaba IM SDK's chatting-screen operation advice (bound at
// CHATTING_FRAGMENT_OPERATION_POINTCUT): what the chatting screen asks the app when the user acts
// on a message; this base does nothing with it.
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;

public class IMChattingPageOperation {
    public IMChattingPageOperation(Pointcut pointcut) {
    }

    /** The user tapped message in conversation. */
    public void onMessageClick(Fragment fragment, YWConversation conversation, String message) {
    }
}
