// Stands in for the Alibaba IM SDK's recent-conversations screen: a plain screen listing the
// account's in-memory conversations (a tap opens the chat), under the title bar that the advice bound
// at CONVERSATION_FRAGMENT_UI_POINTCUT builds.
package com.alibaba.mobileim.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;
import com.alibaba.mobileim.conversation.YWConversation;

public class ConversationActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConversationFragment()).commit();
        }
    }

    static YWIMKit kitOf(Intent intent) {
        return YWAPI.getIMKitInstance(intent.getStringExtra(YWIMKit.EXTRA_USER_ID), intent.getStringExtra(YWIMKit.EXTRA_APP_KEY));
    }

    private static TextView row(Context context, String text, float sizeSp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(sizeSp);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    public static class ConversationFragment extends Fragment implements Pointcut {
        private IMConversationListUI advice;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            advice = AdviceBinder.newAdvice(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT, this, IMConversationListUI.class);
            Context context = getActivity();
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(advice.getCustomConversationListTitle(this, context, inflater));
            final YWIMKit kit = kitOf(getActivity().getIntent());
            for (final YWConversation conversation : kit.getConversationList()) {
                // Each row shows only the conversation's title; the SDK's list also shows each
                // chat's latest message, and this stub has no messages to show.
                TextView item = row(context, conversation.getConversationTitle(), 16);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(kit.getChattingActivityIntent(conversation));
                    }
                });
                root.addView(item);
            }
            return root;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            advice.onActivityCreated(savedInstanceState, this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (advice != null) {
                advice.onDestroy(this);
            }
        }
    }
}
