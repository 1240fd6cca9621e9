/*
 * Serializable IM account data: id, token, app key, app secret and a friends list.
 * MainActivity.checkUpdate compares the key and secret with the server's values, and on any change
 * it re-initialises the IM config and saves this object. equals and hashCode leave the friends
 * list out, so it never affects whether two objects match.
 */
package com.as.app.bean;

import java.io.Serializable;
import java.util.List;

public class IMInfo implements Serializable {

    /**
     * id
     */

    private String id;

    /**
     * 云信Token
     */
    private String token;

    /**
     * 云信app key
     */
    private String appkey;
    /**
     * 云信app secret
     */
    private String appsecret;

    /**
     * 我的好友
     */
    private List<FriendInfo> friends;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getAppsecret() {
        return appsecret;
    }

    public void setAppsecret(String appsecret) {
        this.appsecret = appsecret;
    }

    public List<FriendInfo> getFriends() {
        return friends;
    }

    public void setFriends(List<FriendInfo> friends) {
        this.friends = friends;
    }

    /**
     * Compares id, token, appkey and appsecret, null-safely; two objects with different friend
     * lists but the same four strings are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IMInfo imInfo = (IMInfo) o;

        if (id != null ? !id.equals(imInfo.id) : imInfo.id != null) return false;
        if (token != null ? !token.equals(imInfo.token) : imInfo.token != null) return false;
        if (appkey != null ? !appkey.equals(imInfo.appkey) : imInfo.appkey != null) return false;
        return appsecret != null ? appsecret.equals(imInfo.appsecret) : imInfo.appsecret == null;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals with the usual multiplier of 31, so equal objects
        // always produce the same hash; a null field adds 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (token != null ? token.hashCode() : 0);
        result = 31 * result + (appkey != null ? appkey.hashCode() : 0);
        result = 31 * result + (appsecret != null ? appsecret.hashCode() : 0);
        return result;
    }
}
