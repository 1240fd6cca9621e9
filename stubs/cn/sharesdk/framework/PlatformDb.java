// Stands in for ShareSDK's per-platform account store (cn.sharesdk.framework.PlatformDb): the
// platform account's user id that authorize() signs in with, in memory.
package cn.sharesdk.framework;

public class PlatformDb {
    private String userId;

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized void putUserId(String userId) {
        this.userId = userId;
    }

    synchronized void clear() {
        userId = null;
    }
}
