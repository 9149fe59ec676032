package com.amazon.firemetrics;

/**
 * Helper Utility class that builds log tags
 */
public class FireMetricsLog {

    /**
     * A 25-character simple name keeps its first 19 characters, so the tag is "F_C." plus 19, or
     * 23 characters, Android's legacy log tag limit.
     */
    private static final int MAX_CLASS_NAME_LEN = 18 + 1; // restrict to 19 chars

    /**
     * Get FireMetrics tag string
     * @param clazz calling class
     * @return "F_C.CallerClassName"
     */
    public static String getTag(Class clazz) {
        // A null class gives "F_C.null". Anonymous classes have an empty simple name, which gives
        // just "F_C.".
        String tagName = (clazz != null) ? clazz.getSimpleName() : "null";

        if (tagName.length() > MAX_CLASS_NAME_LEN) {
            tagName = tagName.substring(0, MAX_CLASS_NAME_LEN);
        }

        return "F_C." + tagName;
    }
}
