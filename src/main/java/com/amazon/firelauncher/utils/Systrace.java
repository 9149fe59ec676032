package com.amazon.firelauncher.utils;

import android.os.Build;
import android.util.Log;

import androidx.tracing.Trace;

import com.amazon.firecard.utility.FireLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utility class for systrace capture.
 */
public final class Systrace {
  /** Tag for logging. */
  private static final String TAG = FireLog.getTag(Systrace.class);

  /** Cached tag App value, for use in reflective calls. */
  private static Long traceTagApp;

  private Systrace() {}

  /**
   * Begin a systrace event. Must end with {@link Systrace#traceEnd()}.
   *
   * @param tag tag for the trace
   */
  public static void traceBegin(final String tag) {
    // Sections nest per thread, so traceEnd must run on the same thread as this call.
    Trace.beginSection(truncateTag(tag));
  }

  /**
   * End the trace begun with {@link Systrace#traceBegin}.
   */
  public static void traceEnd() {
    Trace.endSection();
  }

  /**
   * Begin a systrace event along with a newly generated cookie. Must pass both tag and cookie to
   * {@link Systrace#asyncTraceEnd}.
   *
   * @param tag tag for the trace
   * @return a value that caller must pass to {@link Systrace#asyncTraceEnd}
   */
  public static int asyncTraceBegin(final String tag) {
    // Both the tag and this cookie must reach asyncTraceEnd. Unlike traceBegin, the end may run on
    // another thread.
    final int cookie = getUniqueCookie();

    asyncTraceBegin(tag, cookie);

    return cookie;
  }

  /**
   * End a systrace event with a cookie.
   *
   * @param tag the tag passed to {@link #asyncTraceBegin(String)}
   * @param cookie integer unique to this asynchronous trace
   */
  public static void asyncTraceEnd(final String tag, final int cookie) {
    // Takes the same branch as asyncTraceBegin, since the check depends only on the device.
    if (isFosEightOrNewer()) {
      Trace.endAsyncSection(truncateTag(tag), cookie);
    } else {
      asyncEndFallback(tag, cookie);
    }
  }

  /**
   * Starts a systrace event with a cookie.
   *
   * @param tag the tag passed to {@link Systrace#asyncTraceEnd}
   * @param cookie integer unique to this asynchronous trace
   */
  public static void asyncTraceBegin(final String tag, final int cookie) {
    if (isFosEightOrNewer()) {
      Trace.beginAsyncSection(truncateTag(tag), cookie);
    } else {
      asyncBeginFallback(tag, cookie);
    }
  }

  /**
   * Tests if the FOS version on the device is FOS 8 or newer
   *
   * @return True if device's FOS is 8 or newer
   */
  private static boolean isFosEightOrNewer() {
    try {
      // Build.VERSION_CODES.R is API level 30.
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    } catch (final Exception e) {
    }

    return false;
  }

  /**
   * Reflective call to the hidden {@link android.os.Trace} asyncTraceBegin, used on older platforms.
   *
   * @param tag passthrough to asyncTraceBegin
   * @param cookie cookie passthrough to asyncTraceBegin
   */
  private static void asyncBeginFallback(final String tag, final int cookie) {
    try {
      final java.lang.reflect.Method m = android.os.Trace.class.getMethod("asyncTraceBegin", long.class, String.class, int.class);
      // Any failure here is only logged, so tracing silently does nothing. A null tag value from
      // getTraceTagApp is rejected by invoke for the long parameter, and that exception is also
      // logged here.
      m.invoke(null, getTraceTagApp(), tag, cookie);
    } catch (final Exception e) {
      if (FireLog.isLoggable(TAG, Log.ERROR)) {
        FireLog.e(TAG, "Exception in asyncBeginFallback", e);
      }
    }

  }

  /**
   * Reflective call to the hidden {@link android.os.Trace} asyncTraceEnd, used on older platforms.
   *
   * @param tag passthrough to asyncTraceEnd
   * @param cookie cookie passthrough to asyncTraceEnd
   */
  private static void asyncEndFallback(final String tag, final int cookie) {
    try {
      final java.lang.reflect.Method m = android.os.Trace.class.getMethod("asyncTraceEnd", long.class, String.class, int.class);
      m.invoke(null, getTraceTagApp(), tag, cookie);
    } catch (final Exception e) {
      if (FireLog.isLoggable(TAG, Log.ERROR)) {
        FireLog.e(TAG, "Exception in asyncEndFallback", e);
      }
    }
  }

  /**
   * Get the value of the field TRACE_TAG_APP through reflection. Used in reflective calls only.
   *
   * @return the value of TRACE_TAG_APP, or {@code null} if it can't be read
   */
  private static synchronized Long getTraceTagApp() {
    // Read once and cached. On failure it stays null, and the read is retried on the next call.
    // The method is synchronized so that concurrent first calls do not race on the cache.
    if (traceTagApp == null) {
      try {
        final java.lang.reflect.Field f = android.os.Trace.class.getField("TRACE_TAG_APP");
        traceTagApp = f.getLong(null);
      } catch (final Exception e) {
        if (FireLog.isLoggable(TAG, Log.ERROR)) {
          FireLog.e(TAG, "Exception in asyncEndFallback", e);
        }
      }
    }

    return traceTagApp;
  }

  /**
   * Create a begin/end pair. This is just begin and immediate end. You shouldn't have a ton of these in a frame, but with a few its ok.
   *
   * @param tag name of the trace
   */
  public static void tracePoint(final String tag) {
    traceBegin(tag);
    // Beginning and ending back-to-back leaves a zero-length marker.
    traceEnd();
  }

  /**
   * Truncate tag to make Android happy. Limit is 127.
   *
   * @param tag the tag
   */
  private static String truncateTag(final String tag) {
    // Keeps at most the first 127 characters, e.g. a 200-character tag becomes its first 127. A
    // null tag throws NullPointerException.
    return tag.substring(0, Math.min(tag.length(), 127));
  }

  /**
   * Generate a probably unique cookie. It will be a very large number to help avoid collisions with typical cookies.
   *
   * @return a random eight-digit cookie
   */
  public static int getUniqueCookie() {
    // Math.random() is in [0, 1), so the product runs from 0 to just under 89,999,999. After the
    // cast and the offset, the cookie lies between 10,000,000 and 99,999,998, always eight digits.
    // Collisions remain possible.
    return (int) (Math.random() * 89999999) + 10000000;
  }

  /**
   * Get the setAppTracingAllowed method if available.
   */
  private static Method getAppTracingAllowedMethod() {
    // Returns null when the platform has no such method.
    try {
      return android.os.Trace.class.getMethod("setAppTracingAllowed", boolean.class);
    } catch (final NoSuchMethodException e) {
      return null;
    }
  }

  /** Enable tracing.
   * @throws IllegalStateException when the method can't be executed
   */
  public static void enable() {
    final java.lang.reflect.Method m = getAppTracingAllowedMethod();
    try {
      // When the method was not found, m is null and this call throws NullPointerException. That
      // is caught and rethrown as IllegalStateException, like the other failures.
      m.invoke(null, true);
    } catch (final IllegalAccessException | InvocationTargetException | NullPointerException e) {
      if (FireLog.isLoggable(TAG, Log.ERROR)) {
        FireLog.e(TAG, "Exception hit during Systrace.enable", e);
      }
      throw new IllegalStateException("Can't enable app tracing on this device.", e);
    }
  }
}
