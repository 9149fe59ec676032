package com.amazon.firelauncher.utils;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.templatedatasources.CardDataSource;
import com.amazon.firelauncher.templatedatasources.DecoratedDataSource;

/**
 * Debug log of the card data sources and adapters, for tracing count mismatches between a data
 * source and the views showing it. Lines name their objects by class and identity hash, so the
 * chain of wrapped sources can be followed. Logged at debug level under one tag.
 */
public final class InconsistencyDiagnostics {
    private static final String TAG = FireLog.getTag(InconsistencyDiagnostics.class);

    private InconsistencyDiagnostics() {
    }

    public static void log(final Object source, final String message) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, identity(source) + ": " + message);
        }
    }

    public static void log(final Object source, final Object related, final String message) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, identity(source) + " [" + identity(related) + "]: " + message);
        }
    }

    /** Logs with the calling stack, to find who changed a count. */
    public static void logStack(final Object source, final String message) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, identity(source) + ": " + message, new Throwable("stack"));
        }
    }

    /** The simple class name and identity hash of an object, or "null". */
    public static String identity(final Object object) {
        if (object == null) {
            return "null";
        }
        return object.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(object));
    }

    /** The target id of the card data source at the bottom of a chain of wrapped sources, or null. */
    public static String getTargetId(final Object source) {
        Object current = source;
        while (current instanceof DecoratedDataSource) {
            current = ((DecoratedDataSource<?>) current).unwrap();
        }
        return current instanceof CardDataSource ? ((CardDataSource) current).getTargetId() : null;
    }
}
