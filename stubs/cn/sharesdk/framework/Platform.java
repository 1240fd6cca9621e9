// Stands in for ShareSDK's sign-in platform (cn.sharesdk.framework.Platform). A sign-in service
// with no platform app or server behind it: authorize() reports cancel unless the platform's db
// holds a user id, then complete with it; results come on the main thread. A completed
// authorisation stays valid until removeAccount.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

public class Platform {
    private static final int ACTION_AUTHORIZING = 1;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private volatile boolean authorized;

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return authorized;
    }

    public void removeAccount(boolean removeCookie) {
        authorized = false;
        db.clear();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Single sign-on through the platform's app: there is no such app here, so both ways are the same. */
    public void SSOSetting(boolean disable) {
    }

    public void authorize() {
        final PlatformActionListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String userId = db.getUserId();
                if (TextUtils.isEmpty(userId)) {
                    l.onCancel(Platform.this, ACTION_AUTHORIZING);
                } else {
                    authorized = true;
                    HashMap<String, Object> res = new HashMap<>();
                    res.put("userID", userId);
                    l.onComplete(Platform.this, ACTION_AUTHORIZING, res);
                }
            }
        });
    }
}
