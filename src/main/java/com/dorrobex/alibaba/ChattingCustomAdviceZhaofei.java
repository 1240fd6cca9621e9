package com.dorrobex.alibaba;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperation;
import com.alibaba.mobileim.conversation.YWConversation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes what the user does on the chatting screen to the script that opened it, as events on the
 * callback kept open after "show".
 */
public class ChattingCustomAdviceZhaofei extends IMChattingPageOperation {
    public ChattingCustomAdviceZhaofei(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public void onMessageClick(Fragment fragment, YWConversation conversation, String message) {
        if (OpenIMContants.ChattingContext != null) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("status", true);
                ret.put("evenType", "messageClick");
                ret.put("message", message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // false: the chat stays open, and "close" comes later.
            OpenIMContants.ChattingContext.success(ret, false);
        }
    }
}
