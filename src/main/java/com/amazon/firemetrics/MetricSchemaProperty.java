package com.amazon.firemetrics;

import androidx.annotation.NonNull;

/**
 * Data class for a metric schema property
 * An individual Metric can have multiple of these; which would be found in {@link MetricSchemaProperties}
 */
public class MetricSchemaProperty {

    private final String key;

    private final boolean isRequired;

    private final String type;

    /**
     * Every non-string property in the shown schemas uses 0 here.
     */
    private final int maxLength;

    public MetricSchemaProperty(@NonNull String key, boolean isRequired, @NonNull String type, int maxLength) {
        this.key = key;
        this.isRequired = isRequired;
        this.type = type;
        this.maxLength = maxLength;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public String getType() {
        return type;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
