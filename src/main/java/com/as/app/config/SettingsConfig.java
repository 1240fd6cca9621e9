package com.as.app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.as.app.storage.AsStorage;

/**
 * Plain app settings in one SharedPreferences file: push switch and polling settings, the last
 * page URL, the IM account and the first-start flag. Values missing read as false, 0 and null.
 * Objects (IM info, ad info) are kept as JSON in AsStorage.
 */
public class SettingsConfig {
    private static final String PREFS_NAME = "as_settings";
    private static final String KEY_FIRST_START = "first_start";

    private SettingsConfig() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    /** A null value removes the key. */
    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** True until saveFirstStart(context, false) has been called once. */
    public static boolean isFirstStart(Context context) {
        return prefs(context).getBoolean(KEY_FIRST_START, true);
    }

    public static void saveFirstStart(Context context, boolean isFirstStart) {
        prefs(context).edit().putBoolean(KEY_FIRST_START, isFirstStart).apply();
    }

    /** Stores value as JSON under key in AsStorage; null removes it. */
    public static void setObjectForKey(String key, Object value) {
        AsStorage.getInstance().setObjectForKey(key, value);
    }
}
