package com.amazon.firelauncher.utils;

import android.app.Activity;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

/**
 * Marks launcher milestones where instrumentation (traces, test tools reading the log) sees them.
 */
public final class LauncherInstrumentationRegistry {
    private static final String TAG = FireLog.getTag(LauncherInstrumentationRegistry.class);

    private LauncherInstrumentationRegistry() {
    }

    /** Marks in the trace and the log that the launcher activity came to the foreground. */
    public static void notifyLauncherForegrounded(final Activity launcher) {
        Systrace.tracePoint("launcherForegrounded");
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Launcher foregrounded: " + launcher);
        }
    }
}
