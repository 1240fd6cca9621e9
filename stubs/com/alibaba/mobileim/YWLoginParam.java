// Stands in for the Alibaba IM SDK's login request (com.alibaba.mobileim.YWLoginParam): the account
// to log in (with no account server, the password is not checked).
package com.alibaba.mobileim;

public class YWLoginParam {
    private final String loginId;

    private YWLoginParam(String loginId) {
        this.loginId = loginId;
    }

    public static YWLoginParam createLoginParam(String loginId, String password) {
        return new YWLoginParam(loginId);
    }

    public String getLoginId() {
        return loginId;
    }
}
