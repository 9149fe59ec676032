package com.amazon.firecard.deviceagent.metrics;

/**
 * Metric components are basically a grouping mechanism for metrics and are always fixed
 */
public class MetricComponents {
    /** This is the component under which all CDA related metrics are grouped. */
    public static final String COMPONENT_CDA = "COMPONENT_CDA";
}
