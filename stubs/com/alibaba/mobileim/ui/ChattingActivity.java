// Stands in for the Alibaba IM SDK's chatting screen: a plain screen for one in-memory conversation
// of the account, under the title bar that the advice bound at CHATTING_FRAGMENT_UI_POINTCUT builds;
// it also builds the advice bound at CHATTING_FRAGMENT_OPERATION_POINTCUT.
package com.alibaba.mobileim.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperation;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.conversation.YWConversation;

public class ChattingActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (conversation() == null) {
            // the in-memory service no longer has this chat (the service was started again)
            finish();
            return;
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChattingFragment()).commit();
        }
    }

    YWConversation conversation() {
        return ConversationActivity.kitOf(getIntent()).getConversation(getIntent().getStringExtra(YWIMKit.EXTRA_CONVERSATION_ID));
    }

    public static class ChattingFragment extends Fragment implements Pointcut {
        private IMChattingPageUI ui;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ui = AdviceBinder.newAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, this, IMChattingPageUI.class);
            // Built and dropped, so no hook of the operation advice is ever called here, unlike
            // the SDK's chatting screen, which calls it on what the user does.
            AdviceBinder.newAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, this, IMChattingPageOperation.class);
            YWConversation conversation = ((ChattingActivity) getActivity()).conversation();
            Context context = getActivity();
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            // Only the advice's title bar is shown; the SDK's chatting screen also shows the
            // messages and an input box, which this stub does not have.
            root.addView(ui.getCustomTitleView(this, context, inflater, conversation));
            return root;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            ui.onActivityCreated(savedInstanceState, this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (ui != null) {
                ui.onDestroy(this);
            }
        }
    }
}
