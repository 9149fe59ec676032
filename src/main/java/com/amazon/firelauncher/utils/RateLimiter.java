package com.amazon.firelauncher.utils;

import android.content.SharedPreferences;

/**
 * Lets an operation run at most once per interval, remembering the last run in shared
 * preferences so the limit holds across restarts.
 */
public class RateLimiter {
    private final SharedPreferences prefs;
    private final String key;
    private final long intervalMs;

    public RateLimiter(final SharedPreferences prefs, final String key, final long intervalMs) {
        this.prefs = prefs;
        this.key = key;
        this.intervalMs = intervalMs;
    }

    /**
     * True when the operation never ran, or its last run is at least the interval ago. A last run
     * in the future (the clock was set back) also allows it.
     */
    public boolean shouldPerform() {
        final long last = prefs.getLong(key, -1L);
        final long now = System.currentTimeMillis();
        return last < 0 || now < last || now - last >= intervalMs;
    }

    public void updateLastOperationTime() {
        prefs.edit().putLong(key, System.currentTimeMillis()).apply();
    }

    /** Forgets the last run, so the next {@link #shouldPerform()} allows it. */
    public void resetLastOperationTime() {
        prefs.edit().remove(key).apply();
    }
}
