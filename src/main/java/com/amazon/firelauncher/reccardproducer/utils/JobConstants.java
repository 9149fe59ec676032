package com.amazon.firelauncher.reccardproducer.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class JobConstants {

    /**
     * The key for the periodic ARCUS content sync interval.
     */

    public static final String ARCUS_PERIODIC_SYNC_INTERVAL_KEY = "ARCUS_PERIODIC_SYNC_INTERVAL_MS";

    /**
     * The key for the current retry delay of the content refresh via ARCUS.
     */
    public static final String RETRY_ARCUS_SYNC_DELAY_KEY = "RETRY_ARCUS_SYNC_DELAY";

    /**
     * The key for the current retry delay of the content refresh after a failure.
     */
    public static final String RETRY_FAILURE_REFRESH_DELAY_KEY = "RETRY_FAILURE_REFRESH_DELAY";

    /**
     * The string value, not the constant name, is what gets used as the key.
     */
    public static final String UPSELL_TAPPED_REFRESH_DELAY_KEY = "UPELL_TAPPED_REFRESH_DELAY";

    public static final String REC_QUERY_TRIGGER_KEY = "REC_QUERY_TRIGGER";

    /**
     * Source-only marker for the three result strings below. It has no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface JobComparisonResult { }

    /**
     * These are plain strings, so compare them with equals rather than ==.
     */
    public static final String NEW_JOB = "NEW_JOB";
    public static final String JOB_CHANGED = "JOB_CHANGED";
    public static final String JOB_EXISTS = "JOB_EXISTS";

    private JobConstants() {}
}
