// Stands in for the Alibaba IM SDK's chatting screen: a plain screen showing one in-memory
// conversation of the account, its messages (a tap goes to the advice bound at
// CHATTING_FRAGMENT_OPERATION_POINTCUT) and a text field to send more, under the title bar that the
// advice bound at CHATTING_FRAGMENT_UI_POINTCUT builds (else a plain title). When the switches bound
// at YWSDK_GLOBAL_CONFIG_POINTCUT enable drafts, unsent text stays with the conversation. The views a
// user acts on carry the tags "input", "send" and "message".
package com.alibaba.mobileim.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperation;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.aop.custom.YWSDKGlobalConfig;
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
        private IMChattingPageOperation operation;
        private YWSDKGlobalConfig config;
        private EditText input;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ui = AdviceBinder.newAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, this, IMChattingPageUI.class);
            if (ui == null) {
                ui = new IMChattingPageUI(this);
            }
            operation = AdviceBinder.newAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, this, IMChattingPageOperation.class);
            if (operation == null) {
                operation = new IMChattingPageOperation(this);
            }
            config = AdviceBinder.newAdvice(PointCutEnum.YWSDK_GLOBAL_CONFIG_POINTCUT, this, YWSDKGlobalConfig.class);
            final YWConversation conversation = ((ChattingActivity) getActivity()).conversation();
            Context context = getActivity();
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            View title = ui.getCustomTitleView(this, context, inflater, conversation);
            root.addView(title != null ? title : ConversationActivity.row(context, conversation.getConversationTitle(), 18));

            final LinearLayout messages = new LinearLayout(context);
            messages.setOrientation(LinearLayout.VERTICAL);
            ScrollView scroll = new ScrollView(context);
            scroll.addView(messages);
            root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            for (String message : conversation.getMessages()) {
                addMessage(messages, conversation, message);
            }

            LinearLayout bar = new LinearLayout(context);
            input = new EditText(context);
            input.setTag("input");
            if (drafts()) {
                input.setText(conversation.getDraft());
            }
            bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button send = new Button(context);
            send.setText("Send");
            send.setTag("send");
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = input.getText().toString().trim();
                    if (text.length() > 0) {
                        conversation.sendMessage(text);
                        addMessage(messages, conversation, text);
                        input.setText("");
                    }
                }
            });
            bar.addView(send);
            root.addView(bar);
            return root;
        }

        private void addMessage(LinearLayout messages, final YWConversation conversation, final String message) {
            TextView view = ConversationActivity.row(getActivity(), message, 16);
            view.setTag("message");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operation.onMessageClick(ChattingFragment.this, conversation, message);
                }
            });
            messages.addView(view);
        }

        private boolean drafts() {
            return config != null && config.enableConversationDraft();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (drafts()) {
                ((ChattingActivity) getActivity()).conversation().setDraft(input.getText().toString());
            }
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
