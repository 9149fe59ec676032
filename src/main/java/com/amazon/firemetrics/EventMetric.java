package com.amazon.firemetrics;

import static com.amazon.firemetrics.EventSchemaProperties.Key.*;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Generic event metric of the Event schema: a component, an action and a count, with optional
 * trigger, status, reason, producer, target and duration. Each add method stores one key and
 * returns this, so calls can be chained.
 */
public class EventMetric implements FireMetric {

    private static final MetricSchemaProperties SCHEMA = new EventSchemaProperties();

    private final Map<String, Object> keyValuePairs = new HashMap<>();

    public EventMetric(String component, String action, double count) {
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

    public EventMetric(String component, String action) {
        this(component, action, 1);
    }

    public EventMetric addTrigger(String trigger) {
        keyValuePairs.put(TRIGGER.toString(), trigger);
        return this;
    }

    public EventMetric addStatus(String status) {
        keyValuePairs.put(STATUS.toString(), status);
        return this;
    }

    public EventMetric addReason(String reason) {
        keyValuePairs.put(REASON.toString(), reason);
        return this;
    }

    public EventMetric addProducer(String producer) {
        keyValuePairs.put(PRODUCER.toString(), producer);
        return this;
    }

    public EventMetric addTarget(String target) {
        keyValuePairs.put(TARGET.toString(), target);
        return this;
    }

    public EventMetric addDuration(long duration) {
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
        String report = "report EventMetric";
        report += Utils.addMetricValue(keyValuePairs.get(COMPONENT.toString()));
        report += Utils.addMetricValue(keyValuePairs.get(TARGET.toString()));
        report += Utils.addMetricValue(keyValuePairs.get(ACTION.toString()));
        report += Utils.addMetricValue(keyValuePairs.get(TRIGGER.toString()));
        report += Utils.addMetricValue(keyValuePairs.get(STATUS.toString()));
        report += Utils.addMetricValue(keyValuePairs.get(REASON.toString()));
        report += Utils.addMetricValue(keyValuePairs.get(PRODUCER.toString()));
        report += Utils.addMetricValue(keyValuePairs.get(DURATION.toString()));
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
