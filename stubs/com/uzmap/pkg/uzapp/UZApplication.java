// Stands in for the script-app host's application class (com.uzmap.pkg.uzapp.UZApplication): the
// host app's Application, reachable from its modules through instance().
package com.uzmap.pkg.uzapp;

import android.app.Application;

public class UZApplication extends Application {
    private static UZApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static UZApplication instance() {
        return sInstance;
    }
}
