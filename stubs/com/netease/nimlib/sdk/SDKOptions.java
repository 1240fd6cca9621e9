// Stands in for the NetEase IM SDK's start options (com.netease.nimlib.sdk.SDKOptions): the app key.
package com.netease.nimlib.sdk;

public class SDKOptions {
    public String appKey;
}
