/*
 * Re-launches an intent from LauncherActivity.getShowSplashIntent when the app comes back from the
 * background. Every activity stop asks whenAppInBackground whether this app's process has left the
 * foreground. If it has, the stop clears isAppResume and arms isNeedTrackAppResume. The next
 * activity resume sets isAppResume, disarms the flag and starts that intent. A stop caused by
 * moving between the app's own activities leaves the process in the foreground, so no flag is
 * armed.
 */
package com.as.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.as.app.activity.LauncherActivity;

import java.util.List;

/**
 * Desc : activity的生命周期回调
 */
public class AsLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Static, so other code can read it without this instance; any resume sets it true, and a stop
     * that finds the app in the background sets it false.
     */
    public static boolean isAppResume = false;

    /**
     * Armed only by initTrackAppResume and cleared by trackAppResume, so the intent is started at
     * most once per trip to the background.
     */
    private boolean isNeedTrackAppResume = false;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        trackAppResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        initTrackAppResume(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private void trackAppResume(Activity activity) {
        isAppResume = true;
        if (isNeedTrackAppResume) {
            // Cleared before starting the new activity, so that activity's own resume does not
            // trigger another launch.
            isNeedTrackAppResume = false;
            Intent intent = LauncherActivity.getShowSplashIntent(activity);
            // If the intent is null, nothing is started, but the flag has still been cleared.
            if (intent != null) activity.startActivity(intent);
        }
    }

    private void initTrackAppResume(Activity activity) {

        if (whenAppInBackground(activity)) {
            isAppResume = false;
            isNeedTrackAppResume = true;
        }
    }

    /**
     * Finds the first running process whose name equals the package name and reports true only if
     * its importance is not IMPORTANCE_FOREGROUND. It returns false when the service or the list
     * is null, or when no process matches.
     */
    public static boolean whenAppInBackground(Context context) {
        boolean isInBackground = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : runningProcesses) {
                if (appProcess.processName.equals(context.getPackageName())) {
                    if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        isInBackground = true;
                    }
                    // Stops at the first process with a matching name, so later entries with the
                    // same name are never looked at.
                    break;
                }
            }
        }
        return isInBackground;
    }
}
