/*
 * Callback that receives a list of impression metrics.
 */
package com.amazon.firelauncher.metrics.viewability;

import java.util.List;

public interface ImpressionMetricChangeListener {
    void onImpressionMetricsChanged(List<ImpressionMetric> impressionMetrics);
}
