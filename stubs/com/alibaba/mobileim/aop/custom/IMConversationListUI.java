// Stands in for the Alibaba IM SDK's recent-conversations advice (com.alibaba.mobileim.aop.custom.IMConversationListUI):
// the hooks the conversation screen calls; this base keeps the screen's own looks.
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;

public class IMConversationListUI {
    public IMConversationListUI(Pointcut pointcut) {
    }

    public void onActivityCreated(Bundle savedInstanceState, Fragment fragment) {
    }

    /** A title bar in place of the screen's own; null keeps the screen's own. */
    public View getCustomConversationListTitle(Fragment fragment, Context context, LayoutInflater inflater) {
        return null;
    }

    public void onDestroy(Fragment fragment) {
    }
}
