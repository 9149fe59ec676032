package com.amazon.firelauncher.metrics.viewability;

import java.util.List;

/**
 * Provides metrics about impressions that need to be reported.
 */
interface ImpressionMetrics {

    /**
     * Each metric is tracked separately with its own event, threshold and duration.
     */
    List<ImpressionMetric> getMetrics();

    void addListener(ImpressionMetricChangeListener listener);
}
