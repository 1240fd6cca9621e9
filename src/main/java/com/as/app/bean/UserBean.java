package com.as.app.bean;

import java.io.Serializable;

/**
 * The logged-in user as UserRepository keeps it (stored as JSON in AsStorage). The id also names
 * the user's own storage file (AsUserStorage).
 */
public class UserBean implements Serializable {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
