// Stands in for the Alibaba IM SDK's per-account kit (com.alibaba.mobileim.YWIMKit), with an
// in-memory IM service behind it: login and logout change the account's login state and answer on
// the main thread (there is no account server: a login succeeds); the intents open the plain screens
// in com.alibaba.mobileim.ui, and each chat they open is kept as a conversation of the account.
package com.alibaba.mobileim;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.ui.ChattingActivity;
import com.alibaba.mobileim.ui.ConversationActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class YWIMKit {
    public static final String EXTRA_USER_ID = "com.alibaba.mobileim.USER_ID";
    public static final String EXTRA_APP_KEY = "com.alibaba.mobileim.APP_KEY";
    public static final String EXTRA_CONVERSATION_ID = "com.alibaba.mobileim.CONVERSATION_ID";

    private final Context context;
    private final String userId;
    private final String appKey;
    private final YWIMCore core = new YWIMCore();
    private final Map<String, YWConversation> conversations = new LinkedHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private final IYWLoginService loginService = new IYWLoginService() {
        @Override
        public void login(final YWLoginParam param, final IWxCallback callback) {
            core.setLoginState(YWLoginState.logining);
            main.post(new Runnable() {
                @Override
                public void run() {
                    core.setLoginState(YWLoginState.success);
                    callback.onSuccess(param.getLoginId());
                }
            });
        }

        @Override
        public void logout(final IWxCallback callback) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    core.setLoginState(YWLoginState.idle);
                    callback.onSuccess();
                }
            });
        }
    };

    YWIMKit(Context context, String userId, String appKey) {
        this.context = context;
        this.userId = userId;
        this.appKey = appKey;
    }

    /** Notifications of new messages: no message comes in to this in-memory service, so there is none to show. */
    public void setEnableNotification(boolean enable) {
    }

    public IYWLoginService getLoginService() {
        return loginService;
    }

    public YWIMCore getIMCore() {
        return core;
    }

    public Intent getConversationActivityIntent() {
        return screen(ConversationActivity.class);
    }

    /** A chat with the account target of the app appKey. */
    public Intent getChattingActivityIntent(String target, String appKey) {
        return getChattingActivityIntent(conversation("p2p:" + appKey + ":" + target, target));
    }

    public Intent getChattingActivityIntent(EServiceContact contact) {
        return getChattingActivityIntent(conversation("eservice:" + contact.getUserId() + ":" + contact.getGroupId(), contact.getUserId()));
    }

    public Intent getTribeChattingActivityIntent(long tribeId) {
        return getChattingActivityIntent(conversation("tribe:" + tribeId, String.valueOf(tribeId)));
    }

    public Intent getChattingActivityIntent(YWConversation conversation) {
        return screen(ChattingActivity.class).putExtra(EXTRA_CONVERSATION_ID, conversation.getConversationId());
    }

    public List<YWConversation> getConversationList() {
        return new ArrayList<>(conversations.values());
    }

    public YWConversation getConversation(String conversationId) {
        return conversations.get(conversationId);
    }

    private YWConversation conversation(String id, String title) {
        YWConversation c = conversations.get(id);
        if (c == null) {
            c = new YWConversation(id, title);
            conversations.put(id, c);
        }
        return c;
    }

    private Intent screen(Class<?> screen) {
        return new Intent(context, screen).putExtra(EXTRA_USER_ID, userId).putExtra(EXTRA_APP_KEY, appKey);
    }
}
