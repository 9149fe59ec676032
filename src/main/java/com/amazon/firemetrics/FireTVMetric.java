/*
 * Builds one metric keyed by FireTVSchemaProperties key strings. The constructors store the event
 * name and count, void setters add optional request, combee, row, column and source page values,
 * and getDataMap exposes the map itself. Equality needs a matching map and the same schema
 * instance.
 */
package com.amazon.firemetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Data class for FireTVMetric Metric.
 */
public class FireTVMetric implements FireMetric {

    /**
     * Every instance shares this object; equals compares it by identity, since
     * BaseSchemaProperties does not override equals.
     */
    private static final MetricSchemaProperties SCHEMA = new FireTVSchemaProperties();

    private final Map<String, Object> keyValuePairs;

    public FireTVMetric(@NonNull String eventName, final double count) {
        // Sized to the 9 key constants; HashMap rounds 9 up to a capacity of 16 with a resize
        // threshold of 12, so every key fits without a resize.
        keyValuePairs = new HashMap<>(FireTVSchemaProperties.Key.values().length);
        keyValuePairs.put(FireTVSchemaProperties.Key.EVENT_NAME.toString(), eventName);
        keyValuePairs.put(FireTVSchemaProperties.Key.COUNT.toString(), count);
    }

    public FireTVMetric(@NonNull String eventName){
        // The int 1 widens to double, so COUNT is stored as Double 1.0.
        this(eventName,1);
    }

    /**
     * Setters return void, unlike AdMetric's chained adds, and a null argument still stores the
     * key with a null value.
     */
    public void setRequestId(@Nullable String requestId) {
        keyValuePairs.put(FireTVSchemaProperties.Key.REQUEST_ID.toString(), requestId);
    }

    public void setCombeeId(@Nullable String combeeId) {
        keyValuePairs.put(FireTVSchemaProperties.Key.COMBEE_ID.toString(), combeeId);
    }

    public void setRowId(@Nullable String rowId) {
        keyValuePairs.put(FireTVSchemaProperties.Key.ROW_ID.toString(), rowId);
    }

    /**
     * A boxed Long allows null here; the schema types this key "long".
     */
    public void setRowPosition(@Nullable Long rowPosition) {
        keyValuePairs.put(FireTVSchemaProperties.Key.ROW_POSITION.toString(), rowPosition);
    }

    public void setColumnPosition(@Nullable Long columnPosition) {
        keyValuePairs.put(FireTVSchemaProperties.Key.COLUMN_POSITION.toString(), columnPosition);
    }

    public void setSourcePage(@Nullable String sourcePage) {
        keyValuePairs.put(FireTVSchemaProperties.Key.SOURCE_PAGE.toString(), sourcePage);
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
        // The optional keys come first, then EVENT_NAME and COUNT; CUSTOMER_ID, which no setter
        // here writes, is not included.
        String report = "report FireTVMetric";
        report += Utils.addMetricValue(keyValuePairs.get(FireTVSchemaProperties.Key.REQUEST_ID.toString()));
        report += Utils.addMetricValue(keyValuePairs.get(FireTVSchemaProperties.Key.COMBEE_ID.toString()));
        report += Utils.addMetricValue(keyValuePairs.get(FireTVSchemaProperties.Key.ROW_ID.toString()));
        report += Utils.addMetricValue(keyValuePairs.get(FireTVSchemaProperties.Key.ROW_POSITION.toString()));
        report += Utils.addMetricValue(keyValuePairs.get(FireTVSchemaProperties.Key.COLUMN_POSITION.toString()));
        report += Utils.addMetricValue(keyValuePairs.get(FireTVSchemaProperties.Key.SOURCE_PAGE.toString()));
        report += Utils.addMetricValue(keyValuePairs.get(FireTVSchemaProperties.Key.EVENT_NAME.toString()));
        report += Utils.addMetricValue(keyValuePairs.get(FireTVSchemaProperties.Key.COUNT.toString()));

        return report;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        boolean result = false;
        if (obj instanceof FireMetric) {
            FireMetric other = (FireMetric) obj;
            result = Objects.equals(keyValuePairs, other.getDataMap())
                    && Objects.equals(SCHEMA, other.getSchema());
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Leaves SCHEMA out, which still agrees with equals because equal metrics have equal maps.
        return Objects.hash(keyValuePairs);
    }
}
