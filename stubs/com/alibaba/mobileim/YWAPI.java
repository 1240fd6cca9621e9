// Stands in for the Alibaba IM SDK's entry point (com.alibaba.mobileim.YWAPI): init starts the
// in-memory IM service for the app (and drops any earlier one); getIMKitInstance gives the one kit
// of an account under an AppKey.
package com.alibaba.mobileim;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class YWAPI {
    private static Application sApplication;
    private static final Map<String, YWIMKit> sKits = new HashMap<>();

    public static synchronized void init(Application application, String appKey) {
        sApplication = application;
        sKits.clear();
    }

    public static synchronized YWIMKit getIMKitInstance(String userId, String appKey) {
        if (sApplication == null) {
            throw new IllegalStateException("YWAPI.init has not run");
        }
        String key = appKey + "/" + userId;
        YWIMKit kit = sKits.get(key);
        if (kit == null) {
            kit = new YWIMKit(sApplication, userId, appKey);
            sKits.put(key, kit);
        }
        return kit;
    }
}
