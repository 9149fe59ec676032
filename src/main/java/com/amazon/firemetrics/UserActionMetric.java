/*
 * Holds one user action event as a mutable map of schema keys to values, filled by the
 * constructors and chained add methods. getDataMap returns that same map, so later add calls
 * change what earlier readers see. The log line and equality are both built from this map and the
 * shared schema.
 */
package com.amazon.firemetrics;

import static com.amazon.firemetrics.UserActionSchemaProperties.Key.*;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * User action metric of the UserAction schema: a component, an action and a count (one unless given), with
 * an optional sub event and duration.
 */
public class UserActionMetric implements FireMetric {

    private static final MetricSchemaProperties SCHEMA = new UserActionSchemaProperties();

    private final Map<String, Object> keyValuePairs = new HashMap<>();

    /**
     * The six device and account keys start as empty strings, so the map always holds them. The
     * count is stored as a boxed Long.
     */
    public UserActionMetric(String component, String action, long count) {
        keyValuePairs.put(SOFTWARE_VERSION.toString(), "");
        keyValuePairs.put(PLATFORM.toString(), "");
        keyValuePairs.put(DEVICE_TYPE.toString(), "");
        keyValuePairs.put(DEVICE_ID.toString(), "");
        keyValuePairs.put(CUSTOMER_ID.toString(), "");
        keyValuePairs.put(MARKETPLACE_ID.toString(), "");
        keyValuePairs.put(COMPONENT.toString(), component);
        keyValuePairs.put(ACTION.toString(), action);
        keyValuePairs.put(COUNT.toString(), count);
    }

    public UserActionMetric(String component, String action) {
        this(component, action, 1L);
    }

    /**
     * A second call replaces the earlier sub event, since the map keeps one value per key.
     */
    public UserActionMetric addSubEvent(String subEvent) {
        keyValuePairs.put(SUB_EVENT.toString(), subEvent);
        return this;
    }

    public UserActionMetric addDuration(long duration) {
        keyValuePairs.put(DURATION.toString(), duration);
        return this;
    }

    @NonNull
    @Override
    public Map<String, Object> getDataMap() {
        return keyValuePairs;
    }

    @Override
    public MetricSchemaProperties getSchema() {
        return SCHEMA;
    }

    @NonNull
    @Override
    public String getMetricLoggingInSimpleFormat() {
        // Missing fields print as "null". For example, component "home", action "click" and count
        // 1 with nothing added give "report UserActionMetric, home, click, null, null, 1".
        String report = "report UserActionMetric";
        report += Utils.addMetricValue(keyValuePairs.get(COMPONENT.toString()));
        report += Utils.addMetricValue(keyValuePairs.get(ACTION.toString()));
        report += Utils.addMetricValue(keyValuePairs.get(SUB_EVENT.toString()));
        report += Utils.addMetricValue(keyValuePairs.get(DURATION.toString()));
        report += Utils.addMetricValue(keyValuePairs.get(COUNT.toString()));
        return report;
    }

    @Override
    public boolean equals(Object obj) {
        // Any FireMetric with an equal map and schema counts as equal, not only a
        // UserActionMetric.
        if (obj instanceof FireMetric) {
            final FireMetric other = (FireMetric) obj;
            return Objects.equals(keyValuePairs, other.getDataMap())
                    && Objects.equals(SCHEMA, other.getSchema());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only the map. This still agrees with equals, because equal metrics have equal
        // maps.
        return Objects.hash(keyValuePairs);
    }
}
