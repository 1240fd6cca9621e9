// Stands in for the script-app host's application hook (com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate):
// a module's delegate, called with the app's settings when the app starts. The screen hooks and
// supportMulti are the module's to answer; no stand-in screen calls them.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;

public abstract class ApplicationDelegate {
    public abstract void onApplicationCreate(Context context, AppInfo appInfo);

    public abstract void onActivityResume(Activity activity, AppInfo appInfo);

    public abstract void onActivityPause(Activity activity, AppInfo appInfo);

    public abstract void onActivityFinish(Activity activity, AppInfo appInfo);

    /** Whether one delegate may serve several apps of the host. */
    public abstract boolean supportMulti();
}
