/*
 * Starts MessageService when the app goes to the background and stops it when an activity is next
 * resumed. onActivityStopped checks whether the app's own process is no longer foreground; if so
 * it arms a flag and, when the "push_switch" setting is on, starts the service. onActivityResumed
 * consumes the flag once, so moving between activities in the foreground does not stop the service
 * again.
 */
package com.as.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.as.app.config.SettingsConfig;
import com.as.app.service.MessageService;

import java.util.Iterator;

public class AsActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Starts true, so the first activity resumed after registration also stops the service.
     */
    private boolean isNeedTrackAppResume = true;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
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
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private void trackAppResume(Activity activity) {
        // The flag is cleared before stopping, so later resumes in the same foreground session do
        // nothing; stopService returns false rather than failing when the service is not running.
        if (this.isNeedTrackAppResume) {
            this.isNeedTrackAppResume = false;
            activity.stopService(new Intent(activity, MessageService.class));
        }
    }

    private void initTrackAppResume(Activity activity) {
        if (whenAppInBackground(activity)) {
            this.isNeedTrackAppResume = true;
            if (SettingsConfig.getBoolean(activity, "push_switch")) {
                activity.startService(new Intent(activity, MessageService.class));
            }
        }
    }

    /**
     * Returns true only when a running process named exactly as the package is found with an
     * importance other than foreground. A missing ActivityManager, a null process list or no
     * matching process all give false, so the service is not started then.
     */
    public static boolean whenAppInBackground(Context context) {
        boolean inBackground;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null || activityManager.getRunningAppProcesses() == null) {
            return false;
        }
        Iterator<ActivityManager.RunningAppProcessInfo> it = activityManager.getRunningAppProcesses().iterator();
        while (true) {
            if (!it.hasNext()) {
                inBackground = false;
                break;
            }
            ActivityManager.RunningAppProcessInfo appProcess = it.next();
            if (appProcess.processName.equals(context.getPackageName())) {
                inBackground = appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                break;
            }
        }
        return inBackground;
    }
}
