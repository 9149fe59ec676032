package com.amazon.firelauncher.reccardproducer.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** This class helps keep track of the number of times an action was tried. */
public class RetryTracker {
    private final SharedPreferences prefs;
    private final String key;
    private final int maxRetries;

    public RetryTracker(Context context,
                        String namespace,
                        String key,
                        int maxRetries) {
        this.prefs = context.getSharedPreferences(namespace, Context.MODE_PRIVATE);
        this.key = key;
        this.maxRetries = maxRetries;
    }

    /** Gets whether we attempted maximum retries. */
    public boolean attemptedMaxRetries() {
        // With maxRetries 0 this is true before any attempt; with 3 it becomes true after the
        // third increment.
        return retryCount() >= maxRetries;
    }

    /** Resets the retry count to 0 */
    public void resetCount() {
        // Skips the write when the count is already 0 or was never stored.
        if (retryCount() != 0) {
            prefs.edit().putInt(key, 0).apply();
        }
    }

    /** Increment retry count. This is valid even if attemptedMaxRetries is true*/
    public void incrementRetries() {
        // Reads the current value with a default of 0, so the first increment stores 1.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    private int retryCount() {
        return prefs.getInt(key, 0);
    }
}
