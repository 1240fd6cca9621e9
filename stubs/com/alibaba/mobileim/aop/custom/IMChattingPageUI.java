// Stands in for the Alibaba IM SDK's chatting-screen looks advice (com.alibaba.mobileim.aop.custom.IMChattingPageUI):
// the hooks the chatting screen calls; the app's advice builds the title bar.
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;

public abstract class IMChattingPageUI {
    public IMChattingPageUI(Pointcut pointcut) {
    }

    public void onActivityCreated(Bundle savedInstanceState, Fragment fragment) {
    }

    /** The chatting screen's title bar for the conversation. */
    public abstract View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater, YWConversation conversation);

    public void onDestroy(Fragment fragment) {
    }
}
