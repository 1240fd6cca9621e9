/*
 * Typed lookups into a positional parameter array. Each getter returns the element at index only
 * when the array is non-null and long enough, and the element is non-null and of the wanted type;
 * otherwise it returns defValue.
 */
package com.as.app.location;

public final class Params {
    /**
     * Also needs at least two ints. {320} gives defValue, while {320, 240} is returned as the same
     * array, not a copy.
     */
    public static final int[] getDimension (Object[] params, int index, int defValue[]) {
        if (params != null && params.length > index && params[index] != null && params[index] instanceof int[]) {
            int[] values = (int[]) params[index];
            if (values != null && values.length > 1) {
                return values;
            }
        }
        return defValue;
    }

    public static final String getString (Object[] params, int index, String defValue) {
        if (params != null && params.length > index && params[index] != null && params[index] instanceof String) {
            String value = (String) params[index];
            if (value != null) {
                return value;
            }
        }
        return defValue;
    }

    public static final boolean getBoolean (Object[] params, int index, boolean defValue) {
        if (params != null && params.length > index && params[index] != null && params[index] instanceof Boolean) {
            Boolean value = (Boolean) params[index];
            if (value != null) {
                return value;
            }
        }
        return defValue;
    }

    /**
     * Accepts any non-null element, whatever its type.
     */
    public static final Object getObject (Object[] params, int index, Object defValue) {
        if (params != null && params.length > index) {
            if (params[index] != null) {
                return params[index];
            }
        }
        return defValue;
    }
}
