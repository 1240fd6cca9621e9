/*
 * Small queries against Android system services: whether an Intent resolves to any activity, and
 * the telephony device id.
 */
package com.as.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;

import java.util.List;

public class SystemUtils {

    /**
     * 鉴定给定的Intent是否有效
     */
    public static boolean isIntentAvailable( Context context,Intent intent){
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits matches to activities accepting CATEGORY_DEFAULT, which are
        // the ones startActivity can launch implicitly.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return activities != null && activities.size() > 0;
    }


    public static String getDeviceIMEI(Context context){
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
}
