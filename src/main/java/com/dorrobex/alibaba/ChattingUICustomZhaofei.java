package com.dorrobex.alibaba;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.conversation.YWConversation;

/**
 * Customizes the chatting screen the way ConversationListUICustomZhaoFei customizes the list: the
 * title bar in the colours from initYWIMKit, and "close" reported to the script that opened the chat.
 */
public class ChattingUICustomZhaofei extends IMChattingPageUI {
    public ChattingUICustomZhaofei(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState, Fragment fragment) {
        super.onActivityCreated(savedInstanceState, fragment);
        if (OpenIMContants.mInImmerseState) {
            Utils.setWindowStatusBarColor(fragment.getActivity(), OpenIMContants.titleBackground);
        }
    }

    @Override
    public View getCustomTitleView(final Fragment fragment, Context context, LayoutInflater inflater, YWConversation conversation) {
        return Utils.createTitleBar(fragment, context, inflater, conversation.getConversationTitle());
    }

    @Override
    public void onDestroy(Fragment fragment) {
        super.onDestroy(fragment);
        if (OpenIMContants.ChattingContext != null) {
            // The last event of the open call: ends its script callback.
            Utils.reportClose(OpenIMContants.ChattingContext);
            OpenIMContants.ChattingContext = null;
        }
    }
}
