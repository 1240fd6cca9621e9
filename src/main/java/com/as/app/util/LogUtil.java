package com.as.app.util;

import android.util.Log;

/**
 * Log lines with the caller's tag, e.g. i("_webapp", "onCreate").
 */
public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
