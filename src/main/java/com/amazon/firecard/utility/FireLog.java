package com.amazon.firecard.utility;

import android.util.Log;

/**
 * Wrapper around {@link Log}.
 */
public final class FireLog {
    /** Maximum class name length used in a tag */
    private static final int MAX_CLASS_NAME_LEN = 19;
    
    /** Priority constant for {@link #isLoggable(String, int)}. */
    public static final int VERBOSE = 2;

    /** Priority constant for {@link #isLoggable(String, int)}. */
    public static final int DEBUG = 3;

    /** Priority constant for {@link #isLoggable(String, int)}. */
    public static final int INFO = 4;

    /** Priority constant for {@link #isLoggable(String, int)}. */
    public static final int WARN = 5;

    /** Priority constant for {@link #isLoggable(String, int)}. */
    public static final int ERROR = 6;

    /**
     * The priority constants above equal android.util.Log's values, so they can be passed straight
     * to Log.isLoggable. Once set, this flag is never reset by this class.
     */
    private static boolean enableAllLogsForTesting = false;

    // Disallow instantiating this class; this is just a wrapper around the Log class.
    private FireLog() {}

    /** Returns the tag to use, given the calling class.
     *  The tag is built from the simple class name, truncated if length > MAX_CLASS_NAME_LEN.
     *  @deprecated use getTag(String tag) instead */
    @Deprecated
    public static String getTag(final Class c) {
        // A null class maps to the tag "F_C.null", whereas getTag(String) throws on null.
        return getTag((c != null) ? c.getSimpleName() : "null");
    }

    /** Returns the tag of given clazz
     *  the class name will be truncated if length > MAX_CLASS_NAME_LEN. */
    public static String getTag(final String clazz) {
        // The tag is at most 4 + 19 = 23 characters, the length Log.isLoggable accepts on older
        // Android releases. For example, "PackageManagerProvider" becomes
        // "F_C.PackageManagerProvi".
        return "F_C" + "."
               + ((clazz.length() > MAX_CLASS_NAME_LEN)
                  ?clazz.substring(0, MAX_CLASS_NAME_LEN) : clazz);
    }

    /**
     * Checks whether logs of the given level should be written for the tag.
     *
     * @param tag the log tag
     * @param level the log level
     * @return true if the level is DEBUG or higher on a debuggable build or with the test
     *         override set; otherwise the result of {@link Log#isLoggable(String, int)}
     */
    public static boolean isLoggable(final String tag, final int level) {
        // Allow logging if debugging is enabled OR the enableAllLogsForTesting flag is set,
        // AND the level is DEBUG or higher.
        return ((RuntimeUtils.isDebuggable() || enableAllLogsForTesting) && level >= DEBUG)
               || Log.isLoggable(tag, level);
    }

    /** See {@link Log#e(String, String)}. This is always logged.*/
    public static void e(final String tag, final String msg) {
        Log.e(tag, msg);
    }

    /** See {@link Log#e(String, String, Throwable)}. This is always logged.*/
    public static void e(final String tag, final String msg, final Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /** See {@link Log#w(String, String)}. This is always logged.*/
    public static void w(final String tag, final String msg) {
        Log.w(tag, msg);
    }

    /** See {@link Log#w(String, String, Throwable)}. This is always logged. */
    public static void w(final String tag, final String msg, final Throwable tr) {
        Log.w(tag, msg, tr);
    }

    /** See {@link Log#w(String, Throwable)}. This is always logged .*/
    public static void w(final String tag, final Throwable tr) {
        Log.w(tag, tr);
    }

    /** See {@link Log#i(String, String)}. This is always logged.*/
    public static void i(final String tag, final String msg) {
        Log.i(tag, msg);
    }

    /** See {@link Log#i(String, String, Throwable)}. This is always logged. */
    public static void i(final String tag, final String msg, final Throwable tr) {
        Log.i(tag, msg, tr);
    }

    /** See {@link Log#d(String, String)}. */
    public static void d(final String tag, final String msg) {
        // This does not check isLoggable itself; callers such as PackageManagerProvider test the
        // level first.
        Log.d(tag, msg);
    }

    /** See {@link Log#d(String, String, Throwable)}. */
    public static void d(final String tag, final String msg, final Throwable tr) {
        Log.d(tag, msg, tr);
    }

    /** See {@link Log#v(String, String)}. */
    public static void v(final String tag, final String msg) {
        // The debug and test override in isLoggable starts at DEBUG, so VERBOSE relies only on
        // Log.isLoggable.
        Log.v(tag, msg);
    }

    /** See {@link Log#v(String, String, Throwable)}. */
    public static void v(final String tag, final String msg, final Throwable tr) {
        Log.v(tag, msg, tr);
    }

    /**
     * Makes {@link #isLoggable(String, int)} return true for DEBUG and higher levels regardless
     * of debuggability. Intended for testing only.
     */
    public static void setTestLogOverride() {
        // This affects every tag for the rest of the process.
        enableAllLogsForTesting = true;
    }
}
