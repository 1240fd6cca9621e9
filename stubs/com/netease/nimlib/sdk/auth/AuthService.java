// Stands in for the NetEase IM SDK's login service (com.netease.nimlib.sdk.auth.AuthService):
// in-memory login state. With no server to check tokens, a login succeeds when the service was
// started with an app key and both account and token are given.
package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

public class AuthService {
    private StatusCode status = StatusCode.UNLOGIN;
    private String account;

    public synchronized boolean login(LoginInfo info) {
        if (TextUtils.isEmpty(NIMClient.getAppKey()) || info == null
                || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            logout();
            return false;
        }
        account = info.getAccount();
        status = StatusCode.LOGINED;
        return true;
    }

    public synchronized void logout() {
        account = null;
        status = StatusCode.UNLOGIN;
    }

    public synchronized StatusCode getStatus() {
        return status;
    }

    /** The logged-in account, null when logged out. */
    public synchronized String getAccount() {
        return account;
    }
}
