package com.amazon.firecard.view.utils;

import java.util.concurrent.TimeUnit;

/**
 * Represents a duration in seconds and has utility methods to translate this representation into time units
 * in hours, minutes and seconds for use in displaying the values to user.
 */
public final class Duration {
    private final static long SECONDS_PER_MINUTE = TimeUnit.MINUTES.toSeconds(1);
    private final static long SECONDS_PER_HOUR = TimeUnit.HOURS.toSeconds(1);
    private final long totalSeconds;

    /**
     * Constructor for Duration.
     *
     * @param durationInSeconds numeric representation of the duration in seconds.
     */
    public Duration(long durationInSeconds) {
        // Zero is allowed and prints as "0:00".
        if (durationInSeconds < 0) {
            throw new IllegalArgumentException("Cannot create duration of negative value.");
        }
        this.totalSeconds = durationInSeconds;
    }

    public long getTotalSeconds() {
        return this.totalSeconds;
    }

    public long getSeconds() {
        // Each getter returns one field of H:MM:SS. For example, 3909 seconds gives 1 hour, 5
        // minutes and 9 seconds. Hours do not wrap at 24.
        return this.totalSeconds % SECONDS_PER_MINUTE;
    }

    public long getMinutes() {
        return this.totalSeconds % SECONDS_PER_HOUR / SECONDS_PER_MINUTE;
    }

    public long getHours() {
        return this.totalSeconds / SECONDS_PER_HOUR;
    }

    /**
     * Present the duration as a String in H:MM:SS format, e.g. 1:05:09, 3:30, 0:42 etc
     */
    @Override
    public String toString() {
        final long hours = getHours();
        final long minutes = getMinutes();
        final long seconds = getSeconds();
        final StringBuilder sb = new StringBuilder();

        if (hours > 0) {
            sb.append(hours);
            sb.append(":");
        }

        // Minutes are always shown once hours are, so "1:00:09" is not rendered as "1:09".
        if (minutes > 0 || hours > 0) {
            // Minutes are zero-padded only after an hour part. 3909 seconds gives "1:05:", while
            // 210 seconds gives "3:" and prints "3:30".
            if (sb.length() > 0 && isDigit(minutes)) {
                sb.append("0");
            }
            sb.append(minutes);
            sb.append(":");
        }

        // Under a minute, "0:" is prepended, so 42 seconds prints "0:42".
        if (sb.length() == 0) {
            sb.append("0");
            sb.append(":");
        }

        // totalSeconds is never negative, so seconds is at least 0. Seconds are always written as
        // two digits.
        if (seconds == 0) {
            sb.append("0");
            sb.append("0");
        } else if (seconds > 0) {
            if (sb.length() > 0 && isDigit(seconds)) {
                sb.append("0");
            }
            sb.append(seconds);
        }

        return sb.toString();
    }

    private boolean isDigit(long value) {
        return value < 10;
    }
}
