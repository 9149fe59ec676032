/*
 * Static prefetch helpers. clearDisabledOnceFlag writes the flag and its clear time to the cache
 * preferences in one edit, which is then committed through Utils.commitPreferenceEdit.
 */
package com.amazon.firelauncher.images.prefetcher;

import android.content.Context;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.LauncherPreferences;
import com.amazon.firelauncher.utils.Utils;

import java.util.concurrent.TimeUnit;

/**
 * Prefetch helper functions.
 */

final class PrefetcherUtils {
    private static final String TAG = FireLog.getTag(PrefetcherUtils.class);
    /**
     * Both preference keys are built from TAG, so their text changes if the class tag changes.
     */
    private static final String PREF_KEY_DISABLED_ONCE = TAG + ".DISABLED_ONCE";
    private static final String PREF_KEY_DISABLED_ONCE_CLEAR_TIME = TAG
            + ".DISABLED_ONCE_CLEAR_TIME";

    /**
     * 25 minutes, which is 1,500,000 ms.
     */
    private static final long EXPEDITED_PREFETCH_ALLOWED_INTERVAL =
            TimeUnit.MINUTES.toMillis(25);

    /**
     * The flag is always set to false; only clearTime varies, either current millis or 0 depending
     * on the caller.
     */
    static void clearDisabledOnceFlag(Context context, long clearTime) {
        Utils.commitPreferenceEdit(LauncherPreferences.getCacheSharedPreferences(context)
                        .edit()
                        .putBoolean(PREF_KEY_DISABLED_ONCE, false)
                        .putLong(PREF_KEY_DISABLED_ONCE_CLEAR_TIME, clearTime)
        );
    }

    /**
     * Private so the class cannot be instantiated.
     */
    private PrefetcherUtils() {}
}
