// Stands in for the Alibaba IM SDK's login states (com.alibaba.mobileim.login.YWLoginState) of an
// account's kit: idle (not logged in), logining (waiting for the service), success (logged in).
package com.alibaba.mobileim.login;

public enum YWLoginState {
    idle, logining, success
}
