package com.amazon.firemetrics;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Provider for the metric reporter
 */
public class MetricReporterProvider {

    /**
     * Process-wide and never cleared: once set, every later call returns it.
     */
    private static MetricReporter overrideReporter;

    /**
     * Returns the override reporter if one is set, otherwise the Minerva metric reporter
     * @param context Android context
     * @return the metric reporter instance
     */
    public static MetricReporter getMetricReporter(@NonNull Context context) {
        MetricReporter reporter = overrideReporter;
        if (reporter != null) {
            return reporter;
        }
        // The application context is passed, so an Activity context from the caller does not reach
        // the shared reporter.
        return MinervaMetricReporter.getInstance(context.getApplicationContext());
    }

    /**
     * Override the default MinervaMetricReporter creation with the reporter provided
     * if already initialized, the reporter will be swapped out.
     * @param reporterOverride - the reporter to use instead
     */
    public static void overrideMetricReporter(@NonNull MetricReporter reporterOverride) {
        // Affects only later getMetricReporter calls; reporters already handed out stay in use by
        // their holders.
        overrideReporter = reporterOverride;
    }
}
