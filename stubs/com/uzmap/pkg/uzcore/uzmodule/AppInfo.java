// Stands in for the script-app host's app settings (com.uzmap.pkg.uzcore.uzmodule.AppInfo): the
// <feature name="..."><param name="..." value="..."/></feature> entries of the app's config.xml,
// which the host fills in and hands to modules and application delegates.
package com.uzmap.pkg.uzcore.uzmodule;

import java.util.HashMap;
import java.util.Map;

public class AppInfo {
    private final Map<String, Map<String, String>> features = new HashMap<>();

    /** The host's part: one param of one feature, as read from config.xml. */
    public void putFeatureValue(String feature, String param, String value) {
        Map<String, String> params = features.get(feature);
        if (params == null) {
            params = new HashMap<>();
            features.put(feature, params);
        }
        params.put(param, value);
    }

    /** The param's value, or null when config.xml has no such feature or param. */
    public String getFeatureValue(String feature, String param) {
        Map<String, String> params = features.get(feature);
        return params == null ? null : params.get(param);
    }
}
