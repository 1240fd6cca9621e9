package com.as.app.storage;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * Object store on one SharedPreferences file, named by getStorageFileName(): each value is kept
 * as its fastjson JSON text under its key. init() opens the file again, for subclasses whose file
 * name changes (AsUserStorage follows the current user).
 */
public abstract class BaseStorage {
    private final Application application;
    private volatile SharedPreferences preferences;

    protected BaseStorage(Application application) {
        this.application = application;
        init();
    }

    public abstract String getStorageFileName();

    public void init() {
        preferences = application.getSharedPreferences(getStorageFileName(), Context.MODE_PRIVATE);
    }

    /**
     * The value stored under key read back as clazz; null when nothing is stored or the stored
     * text does not parse as clazz.
     */
    public <T> T getObjectForKey(String key, Class<T> clazz) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return JSON.parseObject(json, clazz);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Stores value as JSON under key; a null value removes the key. */
    public void setObjectForKey(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, JSON.toJSONString(value));
        }
        editor.apply();
    }
}
