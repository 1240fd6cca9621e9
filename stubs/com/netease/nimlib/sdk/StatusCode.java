// Stands in for the NetEase IM SDK's login states (com.netease.nimlib.sdk.StatusCode), the ones the
// app tells apart.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, LOGINED, INVALID, KICKOUT, KICK_BY_OTHER_CLIENT
}
