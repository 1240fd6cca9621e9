package com.as.app.bean;

import java.io.Serializable;

/**
 * One entry of IMInfo's friend list ("friends"), as the IM account info carries it.
 */
public class FriendInfo implements Serializable {
    /** IM account of the friend. */
    private String id;
    /** Name shown for the friend. */
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
