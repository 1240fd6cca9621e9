// Stands in for the NetEase IM SDK's entry point (com.netease.nimlib.sdk.NIMClient): starts the
// in-memory IM service under an app key (logging in at once when given a LoginInfo), hands out its
// services and tells the login state.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.team.TeamService;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static String appKey;

    static {
        services.put(AuthService.class, new AuthService());
        services.put(MsgService.class, new MsgService());
        services.put(MsgServiceObserve.class, new MsgServiceObserve());
        services.put(SystemMessageService.class, new SystemMessageService());
        services.put(TeamService.class, new TeamService());
    }

    /** A new app key is another IM application: the account of the old one is logged out. */
    public static synchronized void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        AuthService auth = getService(AuthService.class);
        if (appKey != null && !appKey.equals(options.appKey)) {
            auth.logout();
        }
        appKey = options.appKey;
        if (loginInfo != null) {
            auth.login(loginInfo);
        }
    }

    public static synchronized String getAppKey() {
        return appKey;
    }

    public static StatusCode getStatus() {
        return getService(AuthService.class).getStatus();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        return (T) services.get(clazz);
    }
}
