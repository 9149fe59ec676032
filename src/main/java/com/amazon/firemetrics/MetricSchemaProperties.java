package com.amazon.firemetrics;

import java.util.Map;

/**
 * Interface definition for Metric schema information: id, group and {@link MetricSchemaProperty} map
 */
public interface MetricSchemaProperties {

    String getId();

    String getMetricGroup();

    /**
     * Keyed by the same wire names the metrics use in their data maps.
     */
    Map<String, MetricSchemaProperty> getAllProperties();
}
