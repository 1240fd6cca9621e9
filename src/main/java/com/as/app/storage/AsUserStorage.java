/*
 * Per-user BaseStorage singleton whose file name ends with the current user's id, so each account
 * has its own cache file. The constructor subscribes to the login-status broadcast and runs init()
 * again on each event, so the storage can move to the file of the newly set user.
 */
package com.as.app.storage;

import android.app.Application;

import com.as.app.AsApp;
import com.as.app.bean.UserBean;
import com.as.app.repository.UserRepository;
import com.as.app.rxandroid.CommonSubscriber;
import com.as.app.rxandroid.RxLocalBroadReceiver;
import com.as.app.utils.AppUtils;

import rx.android.schedulers.AndroidSchedulers;

public class AsUserStorage extends BaseStorage {
  private AsUserStorage(Application application) {
    super(application);

    AppUtils.getLoginStatusBroadcast()
        .subscribeOn(AndroidSchedulers.mainThread())
        .subscribe(new CommonSubscriber<RxLocalBroadReceiver.IntentWithContext>() {
          @Override
          public void onNext(RxLocalBroadReceiver.IntentWithContext intentWithContext) {
            AsUserStorage.this.init();
          }
        });
  }

  public static AsUserStorage getInstance() {
    return EPocketUserStorageHandler.INSTANCE;
  }


  @Override
  public String getStorageFileName() {
    UserBean userBean = UserRepository.getInstance().getCurrentUser();
    // For example, user id 42 gives "as_user_cache_42". With no user, every logged-out session
    // shares the bare prefix.
    return userBean == null ? "as_user_cache_" : "as_user_cache_" + userBean.getUserId();
  }

  private static class EPocketUserStorageHandler {
    public static final AsUserStorage INSTANCE = new AsUserStorage(AsApp.getInstance());
  }
}
