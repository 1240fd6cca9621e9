/*
 * Sends info-level messages to the Android log under one fixed tag, formatting them first in a way
 * that never lets a malformed pattern throw.
 */
package com.as.app.utils;

import android.util.Log;

/**
 * Logs under one tag with a String.format message, e.g. i("call %s", id).
 */
public class LogUtil {

    private static final String TAG = "AsApp";

    public static void i(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    private static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        // Without arguments the text skips String.format, so a literal "%" in it is logged as
        // written.
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (java.util.IllegalFormatException e) {
            return format;
        }
    }
}
