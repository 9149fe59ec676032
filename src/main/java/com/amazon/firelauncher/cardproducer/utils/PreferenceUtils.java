package com.amazon.firelauncher.cardproducer.utils;

import android.content.SharedPreferences;
import android.os.Looper;

public final class PreferenceUtils {
    private PreferenceUtils() {}
    /** @see SharedPreferences.Editor#apply
     * <p>
     *     If the current thread is the main looper thread, we use the apply method. Otherwise, we use commit.
     * </p>
     */
    public static void commit(SharedPreferences.Editor editor) {
        // On the main thread, apply() writes in the background so the thread is not blocked.
        // Elsewhere, commit() writes synchronously, and its result is ignored.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
