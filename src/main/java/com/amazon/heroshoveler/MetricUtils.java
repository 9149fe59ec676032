package com.amazon.heroshoveler;

import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firemetrics.FireMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;

public final class MetricUtils {
    /**
     * Utility function that used to record a fire metrics.
     * @param metricsLogger The metrics logger.
     * @param heroShovelerMetrics The metrics to record.
     * @param tag The tag used to identify the class to dump onto logcat.
     */
    public static void recordMetric(
            MetricReporter metricsLogger,
            FireMetric heroShovelerMetrics,
            String tag) {
        // Only validation failures are caught here. Any other exception from record propagates to
        // the caller.
        try {
            metricsLogger.record(heroShovelerMetrics);
        } catch (MetricsValidationException e) {
            RuntimeUtils.warnOrDie(tag, "Exception when reporting metric", e);
        }
    }
}
