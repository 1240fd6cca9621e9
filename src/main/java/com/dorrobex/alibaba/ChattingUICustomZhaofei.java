package com.dorrobex.alibaba;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.conversation.YWConversation;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import org.json.JSONException;
import org.json.JSONObject;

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
        int viewSourceId = UZResourcesIDFinder.getResLayoutID("zhaofei_custom_conversation_title_bar");
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(viewSourceId, new RelativeLayout(context), false);
        relativeLayout.setBackgroundColor(OpenIMContants.titleBackground);
        TextView titleView = (TextView) relativeLayout.findViewById(UZResourcesIDFinder.getResIdID("title_text"));
        titleView.setText(conversation.getConversationTitle());
        titleView.setTextColor(OpenIMContants.titleColor);
        TextView backButton = (TextView) relativeLayout.findViewById(UZResourcesIDFinder.getResIdID("title_back"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing leads to onDestroy, which reports "close".
                fragment.getActivity().finish();
            }
        });
        return relativeLayout;
    }

    @Override
    public void onDestroy(Fragment fragment) {
        super.onDestroy(fragment);
        if (OpenIMContants.ChattingContext != null) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("status", true);
                ret.put("evenType", "close");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The last event of the open call: ends its script callback.
            OpenIMContants.ChattingContext.success(ret, true);
            OpenIMContants.ChattingContext = null;
        }
    }
}
