package com.amazon.firecard.utility.clocks;

/**
 * Monotonic time in nanoseconds ({@link System#nanoTime()}); only differences between two readings
 * are meaningful.
 */
public class NanoTimeClock implements Clock {

    @Override
    public long currentTime() {
        return System.nanoTime();
    }
}
