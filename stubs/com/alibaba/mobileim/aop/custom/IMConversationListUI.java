// Stands in for the Alibaba IM SDK's recent-conversations advice (com.alibaba.mobileim.aop.custom.IMConversationListUI):
// the hooks the conversation screen calls; the app's advice builds the title bar.
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;

public abstract class IMConversationListUI {
    public IMConversationListUI(Pointcut pointcut) {
    }

    public void onActivityCreated(Bundle savedInstanceState, Fragment fragment) {
    }

    /** The conversation screen's title bar. */
    public abstract View getCustomConversationListTitle(Fragment fragment, Context context, LayoutInflater inflater);

    public void onDestroy(Fragment fragment) {
    }
}
