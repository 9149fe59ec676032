package com.amazon.firecard.utility.clocks;

/**
 * Wall-clock time in milliseconds since the epoch ({@link System#currentTimeMillis()}).
 */
public class TimeMillisClock implements Clock {

    @Override
    public long currentTime() {
        return System.currentTimeMillis();
    }
}
