// Stands in for the Alibaba IM SDK's process helper (com.alibaba.wxlib.util.SysUtil): tells the
// app's main process from the SDK's message service process (":TcmsService"), by the name of the
// process this code runs in.
package com.alibaba.wxlib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class SysUtil {
    private static Context sApplication;

    public static void setApplication(Context context) {
        sApplication = context.getApplicationContext();
    }

    public static boolean isTCMSServiceProcess(Context context) {
        String name = processName(context);
        return name != null && name.endsWith(":TcmsService");
    }

    /** Whether this is the app's own process (named after its package). Needs setApplication first. */
    public static boolean isMainProcess() {
        return sApplication != null && sApplication.getPackageName().equals(processName(sApplication));
    }

    private static String processName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
