package com.amazon.firelauncher.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * JSON helpers.
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    /**
     * Deep equality of two JSON values: objects with the same keys and equal values (in any key
     * order), arrays with equal elements in the same order, and equal numbers, strings, booleans
     * or nulls (null and {@link JSONObject#NULL} are equal). Numbers compare by value, so 1 and
     * 1.0 are equal.
     */
    public static boolean jsonEquals(final Object a, final Object b) {
        final boolean aNull = a == null || a == JSONObject.NULL;
        final boolean bNull = b == null || b == JSONObject.NULL;
        if (aNull || bNull) {
            return aNull && bNull;
        }
        if (a instanceof JSONObject && b instanceof JSONObject) {
            final JSONObject x = (JSONObject) a;
            final JSONObject y = (JSONObject) b;
            if (x.length() != y.length()) {
                return false;
            }
            for (Iterator<String> keys = x.keys(); keys.hasNext(); ) {
                final String key = keys.next();
                if (!y.has(key) || !jsonEquals(x.opt(key), y.opt(key))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof JSONArray && b instanceof JSONArray) {
            final JSONArray x = (JSONArray) a;
            final JSONArray y = (JSONArray) b;
            if (x.length() != y.length()) {
                return false;
            }
            for (int i = 0; i < x.length(); i++) {
                if (!jsonEquals(x.opt(i), y.opt(i))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a.equals(b);
    }
}
