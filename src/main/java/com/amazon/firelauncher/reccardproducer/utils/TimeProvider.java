/*
 * Returns the wall-clock time in milliseconds unless a static override is set, in which case that
 * fixed value is returned until the override is set back to null.
 */
package com.amazon.firelauncher.reccardproducer.utils;

/** Time Provider class to allow tests to override time */
public final class TimeProvider {
    private static Long overrideTime = null;

    private TimeProvider(){}

    public static Long getCurrentTimeMillis() {
        if (overrideTime != null) {
            return overrideTime;
        } else {
            return System.currentTimeMillis();
        }
    }

    public static void setOverrideTime(Long overrideTime) {
        TimeProvider.overrideTime = overrideTime;
    }
}
