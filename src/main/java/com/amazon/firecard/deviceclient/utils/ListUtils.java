package com.amazon.firecard.deviceclient.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Utils to serialize/deserialize lists of strings.
 *
 */
public final class ListUtils {
    private ListUtils() {
    }

    /**
     * Given a list of strings, get the string that is the serialized version.
     * @param target a list of strings
     * @return serialized list of strings
     */
    public static String serializeTargets(final ArrayList<String> target) {
        // An empty list gives an empty string. Elements that contain commas are split apart again
        // by deserializeTargets.
        return TextUtils.join(",", target);
    }

    /**
     * Given a string that is a serialized version of a list, return the deserialized list.
     * @param targets a serialized list
     * @return deserialized list
     */
    public static ArrayList<String> deserializeTargets(final String targets) {
        // An empty input gives a one-element list holding "". split drops trailing empty entries,
        // so "a,b,," gives [a, b]. A null input throws.
        return new ArrayList<String>(Arrays.asList(targets.split(",")));
    }
}
