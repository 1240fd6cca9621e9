// Stands in for the Alibaba IM SDK's chatting-screen looks advice (com.alibaba.mobileim.aop.custom.IMChattingPageUI):
// the hooks the chatting screen calls; this base keeps the screen's own looks.
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;

public class IMChattingPageUI {
    public IMChattingPageUI(Pointcut pointcut) {
    }

    public void onActivityCreated(Bundle savedInstanceState, Fragment fragment) {
    }

    /** A title bar for the conversation in place of the screen's own; null keeps the screen's own. */
    public View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater, YWConversation conversation) {
        return null;
    }

    public void onDestroy(Fragment fragment) {
    }
}
