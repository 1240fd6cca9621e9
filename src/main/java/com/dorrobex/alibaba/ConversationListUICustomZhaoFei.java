package com.dorrobex.alibaba;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Customizes the recent-contacts list screen. It is bound to the conversation UI pointcut when the
 * application starts, and only if an app key is configured.
 */
public class ConversationListUICustomZhaoFei extends IMConversationListUI {
    public ConversationListUICustomZhaoFei(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState, final Fragment fragment) {
        super.onActivityCreated(savedInstanceState, fragment);
        // Tints the status bar with the title bar color so the two read as one band in immersive
        // mode.
        if (OpenIMContants.mInImmerseState) {
            Utils.setWindowStatusBarColor(fragment.getActivity(), OpenIMContants.titleBackground);
        }
    }

    @Override
    public View getCustomConversationListTitle(final Fragment fragment, Context context, LayoutInflater inflater) {
        int viewSourceId = UZResourcesIDFinder.getResLayoutID("zhaofei_custom_conversation_title_bar");
        // The throwaway parent lets the layout's root parameters resolve without attaching the
        // view; the caller places the returned view.
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(viewSourceId, new RelativeLayout(context), false);
        relativeLayout.setBackgroundColor(OpenIMContants.titleBackground);
        TextView titleView = (TextView) relativeLayout.findViewById(UZResourcesIDFinder.getResIdID("title_text"));
        titleView.setText("最近联系人");
        titleView.setTextColor(OpenIMContants.titleColor);
        TextView backButton = (TextView) relativeLayout.findViewById(UZResourcesIDFinder.getResIdID("title_back"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity leads to onDestroy, which reports "close" to the script.
                fragment.getActivity().finish();
            }
        });
        return relativeLayout;
    }

    @Override
    public void onDestroy(Fragment fragment) {
        super.onDestroy(fragment);
        if (OpenIMContants.ConversationContext != null) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("status", true);
                ret.put("evenType", "close");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // true ends the script callback after this last event. Clearing the field stops a
            // second destroy from reporting again.
            OpenIMContants.ConversationContext.success(ret, true);
            OpenIMContants.ConversationContext = null;
        }
    }
}
