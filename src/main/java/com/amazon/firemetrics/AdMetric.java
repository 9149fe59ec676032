/*
 * Builds one ad metric as a mutable map from schema key strings to values, tied to one shared
 * AdSchemaProperties instance. The constructors seed the required and predefined keys, and the add
 * methods write optional keys and return this so calls can chain. getDataMap hands out that same
 * map, and equality and hashing rest on it plus the schema instance.
 */
package com.amazon.firemetrics;

import static com.amazon.firemetrics.AdSchemaProperties.Key.*;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AdMetric implements FireMetric {

    /**
     * Every AdMetric shares this one instance, and BaseSchemaProperties does not override equals,
     * so equals below compares schemas by identity.
     */
    private static final MetricSchemaProperties SCHEMA = new AdSchemaProperties();

    private final Map<String, Object> keyValuePairs = new HashMap<>();

    public AdMetric(
            @NonNull String component,
            @NonNull String action,
            double count
    ){
        // The predefined keys get an empty string so the map holds an entry for each of them from
        // the start.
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

    public AdMetric(
            @NonNull String component,
            @NonNull String action
    ){
        // The int 1 widens to double, so new AdMetric("c", "a") stores COUNT as Double 1.0.
        this(component, action, 1);
    }

    public AdMetric addTrigger(@NonNull String trigger) {
        keyValuePairs.put(TRIGGER.toString(), trigger);
        return this;
    }

    /**
     * Status has no non-null mark, and a null is stored as a present key with a null value; that
     * map is unequal to one where the key was never added.
     */
    public AdMetric addStatus(String status) {
        keyValuePairs.put(STATUS.toString(), status);
        return this;
    }

    public AdMetric addReason(@NonNull String reason) {
        keyValuePairs.put(REASON.toString(), reason);
        return this;
    }

    public AdMetric addProducer(String producer) {
        keyValuePairs.put(PRODUCER.toString(), producer);
        return this;
    }

    public AdMetric addTarget(String target) {
        keyValuePairs.put(TARGET.toString(), target);
        return this;
    }

    /**
     * Stored as a boxed Long, the type the schema gives DURATION.
     */
    public AdMetric addDuration(long duration) {
        keyValuePairs.put(DURATION.toString(), duration);
        return this;
    }

    @NonNull
    @Override
    public Map<String, Object> getDataMap() {
        // Returns the live map, not a copy, so writes through it change this metric's equality and
        // hash.
        return keyValuePairs;
    }

    @Override
    public MetricSchemaProperties getSchema() {
        return SCHEMA;
    }

    @NonNull
    @Override
    public String getMetricLoggingInSimpleFormat() {
        // Values go in a fixed order starting with COMPONENT and TARGET; a key never set gives
        // null from get, and that null is still passed to Utils.addMetricValue.
        String report = "report AdMetric";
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
        boolean result = false;
        // Any FireMetric can be equal, but only if both its data map and its schema object match,
        // so an identical map under another schema instance is unequal.
        if (obj instanceof FireMetric) {
            FireMetric other = (FireMetric) obj;
            result = Objects.equals(keyValuePairs, other.getDataMap())
                && Objects.equals(SCHEMA, other.getSchema());
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal metrics hash alike.
        return Objects.hash(keyValuePairs, SCHEMA);
    }
}
