package com.amazon.firemetrics;

/**
 * Records {@link FireMetric}s.
 */
public interface MetricReporter extends DebuggableMetrics {

    /**
     * @throws MetricsValidationException if the metric does not match its schema
     */
    void record(FireMetric fireMetric) throws MetricsValidationException;
}
