/*
 * Reads and writes strings in one preferences file fetched from the application on each call.
 * Because apply updates the in-memory copy at once, a read right after setValue sees the new
 * value.
 */
package com.as.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.as.app.AsApp;

/**
 * String values kept in the app's shared preferences file "common_sp".
 */
public class CommonSpUtil {

    private static final String SP_NAME = "common_sp";

    private static SharedPreferences getSp() {
        return AsApp.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getValue(String key, String defValue) {
        return getSp().getString(key, defValue);
    }

    public static void setValue(String key, String value) {
        getSp().edit().putString(key, value).apply();
    }
}
