// Stands in for the script-app host's script view (com.uzmap.pkg.uzcore.UZWebView): the page a
// script runs in. Here it carries what the host gives the modules it loads for that page: the
// screen (context) and the app's settings (AppInfo from config.xml).
package com.uzmap.pkg.uzcore;

import android.content.Context;

import com.uzmap.pkg.uzcore.uzmodule.AppInfo;

public class UZWebView {
    private final Context context;
    private final AppInfo appInfo;

    public UZWebView(Context context, AppInfo appInfo) {
        this.context = context;
        this.appInfo = appInfo;
    }

    public Context getContext() {
        return context;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }
}
