// Stands in for the Alibaba IM SDK's connection core (com.alibaba.mobileim.YWIMCore) of one
// account's kit: holds that account's login state in memory.
package com.alibaba.mobileim;

import com.alibaba.mobileim.login.YWLoginState;

public class YWIMCore {
    private YWLoginState loginState = YWLoginState.idle;

    public YWLoginState getLoginState() {
        return loginState;
    }

    void setLoginState(YWLoginState loginState) {
        this.loginState = loginState;
    }
}
