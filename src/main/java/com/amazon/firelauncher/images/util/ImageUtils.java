package com.amazon.firelauncher.images.util;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

/**
 * Helpers for image paths, and log lines tagged with the token of the image memory update that
 * caused them.
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    /** True for http and https urls (any case); false for null, local paths and other schemes. */
    public static boolean isRemoteImagePath(final String path) {
        if (path == null) {
            return false;
        }
        final String lower = path.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static void dLog(final String tag, final String message, final int token) {
        FireLog.d(tag, withToken(message, token));
    }

    public static void iLog(final String tag, final String message, final int token) {
        FireLog.i(tag, withToken(message, token));
    }

    /** Warns, or fails in builds where {@link RuntimeUtils#warnOrDie} does. */
    public static void wDLog(final String tag, final String message, final int token) {
        RuntimeUtils.warnOrDie(tag, withToken(message, token));
    }

    private static String withToken(final String message, final int token) {
        return "[" + token + "] " + message;
    }
}
