/*
 * Keeps the logged-in user as a lazily created singleton backed by AsStorage under a fixed key.
 * getCurrentUser reads storage once and then serves the in-memory copy. setUser and logOut write
 * both memory and storage, then post ACTION_LOGIN_USER_CHANGED on the UI thread so that listeners
 * can react.
 */
package com.as.app.repository;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.as.app.AsApp;
import com.as.app.bean.UserBean;
import com.as.app.storage.AsStorage;
import com.as.app.utils.AppUtils;

public class UserRepository {
  private static final String KEY_CURRENT_USER = "KEY_CURRENT_USER";
  private static final String KEY_TOKEN = "KEY_TOKEN";

  private Application application = AsApp.getInstance();

  private UserBean currentUser;

  private UserRepository() {
  }

  public static UserRepository getInstance() {
    return UserRepositoryHandler.INSTANCE;
  }

  public UserBean getCurrentUser() {
    // A null user is read from storage again on every call, so a logged-out state costs a storage
    // lookup each time.
    if (currentUser == null) {
      currentUser = AsStorage.getInstance().getObjectForKey(KEY_CURRENT_USER, UserBean.class);
    }

    return currentUser;
  }


  public static boolean isLogin() {
    return getInstance().getCurrentUser() != null;
  }

  //退出登录
  public static void logOut() {
    // Clears storage before memory; setUser(null) then sends ACTION_LOGIN_USER_CHANGED as a login does.
    AsStorage.getInstance().setObjectForKey(KEY_CURRENT_USER, null);

    setUser(null);
  }

  // 更新用户信息
  public static void setUser(UserBean user) {
    // Memory is set first, so getCurrentUser returns the new user before the broadcast is
    // delivered.
    getInstance().currentUser = user;
    AsStorage.getInstance().setObjectForKey(KEY_CURRENT_USER, user);

    AppUtils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        LocalBroadcastManager.getInstance(AsApp.getInstance()).sendBroadcast(new Intent("ACTION_LOGIN_USER_CHANGED"));
      }
    });
  }

  private static class UserRepositoryHandler {
    public static final UserRepository INSTANCE = new UserRepository();
  }
}
