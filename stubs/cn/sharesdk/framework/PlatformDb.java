// Stands in for ShareSDK's per-platform account store (cn.sharesdk.framework.PlatformDb): the
// signed-in user id and token, in memory.
package cn.sharesdk.framework;

public class PlatformDb {
    private String userId;
    private String token;

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized void putUserId(String userId) {
        this.userId = userId;
    }

    public synchronized String getToken() {
        return token;
    }

    public synchronized void putToken(String token) {
        this.token = token;
    }

    synchronized void clear() {
        userId = null;
        token = null;
    }
}
