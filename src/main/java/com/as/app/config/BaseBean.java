package com.as.app.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Read access to one JSON object sent by a page (title bar, bottom bar, push settings). Missing
 * values read as "" and 0, like org.json's opt methods.
 */
public class BaseBean {
    private final JSONObject json;

    public BaseBean(JSONObject json) {
        this.json = json;
    }

    /**
     * The value as text; numbers are given in their JSON form. "" when the key is missing or null.
     */
    public String getStr(String key) {
        if (json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }

    /**
     * The value as an int; numeric strings are converted. 0 when missing or not a number.
     */
    public int getInt(String key) {
        return json.optInt(key);
    }

    /**
     * The raw value: a JSON array of objects as ArrayList&lt;BaseBean&gt;, other values as they
     * are; null when missing or null.
     *
     * @throws JSONException when an array holds something other than objects
     */
    public Object get(String key) throws JSONException {
        if (json.isNull(key)) {
            return null;
        }
        Object value = json.get(key);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<BaseBean> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(new BaseBean(array.getJSONObject(i)));
            }
            return list;
        }
        return value;
    }
}
