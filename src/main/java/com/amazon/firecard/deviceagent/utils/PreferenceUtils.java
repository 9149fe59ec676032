package com.amazon.firecard.deviceagent.utils;

import android.content.SharedPreferences;
import android.os.Looper;

/**
 * Utility class for dealing with SharedPreferences
 */
public final class PreferenceUtils {
    private PreferenceUtils() {}

    /**
     * On the main thread, writes with apply().
     * On background threads, writes with commit().
     */
    public static void commit(final SharedPreferences.Editor edit) {
        // apply() keeps disk writes off the main thread. On other threads, commit() writes before
        // returning.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            edit.apply();
        } else {
            edit.commit();
        }
    }
}
