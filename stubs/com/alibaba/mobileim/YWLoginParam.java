// Stands in for the Alibaba IM SDK's login request (com.alibaba.mobileim.YWLoginParam): the account
// and its password.
package com.alibaba.mobileim;

public class YWLoginParam {
    private final String loginId;
    private final String password;

    private YWLoginParam(String loginId, String password) {
        this.loginId = loginId;
        this.password = password;
    }

    public static YWLoginParam createLoginParam(String loginId, String password) {
        return new YWLoginParam(loginId, password);
    }

    public String getLoginId() {
        return loginId;
    }

    public String getPassword() {
        return password;
    }
}
