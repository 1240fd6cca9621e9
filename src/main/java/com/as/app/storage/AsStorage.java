/*
 * Singleton BaseStorage for app-wide cached data, kept in the file "as_local_cache" and created on
 * first use from the AsApp instance through a holder class.
 */
package com.as.app.storage;

import android.app.Application;

import com.as.app.AsApp;

public class AsStorage extends BaseStorage {
  private AsStorage(Application application) {
    super(application);
  }

  public static AsStorage getInstance() {
    return EPocketStorageHandler.INSTANCE;
  }


  @Override
  public String getStorageFileName() {
    return "as_local_cache";
  }

  private static class EPocketStorageHandler {
    public static final AsStorage INSTANCE = new AsStorage(AsApp.getInstance());
  }
}
