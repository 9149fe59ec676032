package com.amazon.firecard.consumer.util;

/**
 * Source of the current time, which tests may override.
 */
public final class TimeProvider {
    private static volatile Long overrideTime = null;

    private TimeProvider() {
    }

    /**
     * @return the overridden time if one is set, else the system clock in milliseconds.
     */
    public static long getCurrentTimeMillis() {
        final Long override = overrideTime;
        return override != null ? override : System.currentTimeMillis();
    }

    /**
     * @param time the time to report, or null to go back to the system clock.
     */
    public static void overrideTime(final Long time) {
        overrideTime = time;
    }
}
