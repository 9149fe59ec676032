package com.amazon.firelauncher;

import java.util.concurrent.TimeUnit;

/**
 * How long start-up syncs wait before running: devices with fewer cores wait longer, so the
 * syncs don't compete with drawing the home screen.
 */
public class DeviceDependentSyncDelay implements Delay {
    static final long FAST_DEVICE_DELAY_SECONDS = 10;
    static final long SLOW_DEVICE_DELAY_SECONDS = 30;
    private static final int FAST_DEVICE_MIN_CORES = 4;

    private final int cores;

    public DeviceDependentSyncDelay() {
        this(Runtime.getRuntime().availableProcessors());
    }

    DeviceDependentSyncDelay(final int cores) {
        this.cores = cores;
    }

    @Override
    public long as(final TimeUnit unit) {
        final long seconds = cores >= FAST_DEVICE_MIN_CORES
                ? FAST_DEVICE_DELAY_SECONDS : SLOW_DEVICE_DELAY_SECONDS;
        return unit.convert(seconds, TimeUnit.SECONDS);
    }
}
