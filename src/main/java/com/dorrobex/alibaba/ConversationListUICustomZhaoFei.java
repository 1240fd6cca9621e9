/*
 * Customizes the SDK's recent-contacts list screen. When the shared immersive flag is set, the
 * status bar takes the shared title background color once the activity exists. The title bar comes
 * from Utils with a fixed heading. On destroy, the stored conversation context gets one close
 * report.
 */
package com.dorrobex.alibaba;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;

public class ConversationListUICustomZhaoFei extends IMConversationListUI {
    /**
     * Hands the pointcut straight to the SDK base class.
     */
    public ConversationListUICustomZhaoFei(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState, final Fragment fragment) {
        super.onActivityCreated(savedInstanceState, fragment);
        if (OpenIMContants.mInImmerseState) {
            Utils.setWindowStatusBarColor(fragment.getActivity(), OpenIMContants.titleBackground);
        }
    }

    @Override
    public View getCustomConversationListTitle(final Fragment fragment, Context context, LayoutInflater inflater) {
        // The fixed heading reads "recent contacts".
        return Utils.createTitleBar(fragment, context, inflater, "最近联系人");
    }

    @Override
    public void onDestroy(Fragment fragment) {
        super.onDestroy(fragment);
        if (OpenIMContants.ConversationContext != null) {
            // Clearing the field stops a second destroy from reporting again.
            Utils.reportClose(OpenIMContants.ConversationContext);
            OpenIMContants.ConversationContext = null;
        }
    }
}
