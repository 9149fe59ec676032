package com.amazon.firemetrics;

/**
 * Helpers for the metrics' simple log format.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * @return the value as one field of a log line: a separator and the value, "null" for none
     */
    public static String addMetricValue(final Object value) {
        return ", " + value;
    }
}
