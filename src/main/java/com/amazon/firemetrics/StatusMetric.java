package com.amazon.firemetrics;

import static com.amazon.firemetrics.StatusSchemaProperties.Key.*;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Status metric of the Status schema: a component, a name and a count, with an optional item.
 */
public class StatusMetric implements FireMetric {

    private static final MetricSchemaProperties SCHEMA = new StatusSchemaProperties();

    private final Map<String, Object> keyValuePairs = new HashMap<>();

    public StatusMetric(String component, String name, double count) {
        keyValuePairs.put(SOFTWARE_VERSION.toString(), "");
        keyValuePairs.put(PLATFORM.toString(), "");
        keyValuePairs.put(DEVICE_TYPE.toString(), "");
        keyValuePairs.put(DEVICE_ID.toString(), "");
        keyValuePairs.put(CUSTOMER_ID.toString(), "");
        keyValuePairs.put(MARKETPLACE_ID.toString(), "");
        keyValuePairs.put(COMPONENT.toString(), component);
        keyValuePairs.put(NAME.toString(), name);
        keyValuePairs.put(COUNT.toString(), count);
    }

    /**
     * For callers with an int count (Kotlin passes Int without widening it to double).
     */
    public StatusMetric(String component, String name, int count) {
        this(component, name, (double) count);
    }

    public StatusMetric(String component, String name) {
        this(component, name, 1.0);
    }

    public StatusMetric addItem(String item) {
        keyValuePairs.put(ITEM.toString(), item);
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
        String report = "report StatusMetric";
        report += Utils.addMetricValue(keyValuePairs.get(COMPONENT.toString()));
        report += Utils.addMetricValue(keyValuePairs.get(NAME.toString()));
        report += Utils.addMetricValue(keyValuePairs.get(ITEM.toString()));
        report += Utils.addMetricValue(keyValuePairs.get(COUNT.toString()));
        return report;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FireMetric) {
            final FireMetric other = (FireMetric) obj;
            return Objects.equals(keyValuePairs, other.getDataMap())
                    && Objects.equals(SCHEMA, other.getSchema());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(keyValuePairs);
    }
}
