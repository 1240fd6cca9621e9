package com.as.app.util;

public class StringUtils {

    /** True for a non-empty string of the digits 0-9 only ("12"; not "", "-1", " 1" or "1.5"). */
    public static boolean isNumeric(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
