package com.amazon.firemetrics;

import java.util.Map;

/**
 * A metric that a {@link MetricReporter} can record: its values keyed by the wire names of its
 * schema, and the schema that says which values are required and of what type.
 */
public interface FireMetric {

    Map<String, Object> getDataMap();

    MetricSchemaProperties getSchema();

    /**
     * One line that lists the metric's values, for debug logging.
     */
    String getMetricLoggingInSimpleFormat();
}
