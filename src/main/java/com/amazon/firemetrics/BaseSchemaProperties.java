/*
 * Holds a schema's id, metric group and two property maps supplied by a subclass, and answers
 * lookups against them. The maps are kept by reference, so subclasses that pass static maps share
 * them across all instances.
 */
package com.amazon.firemetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.Set;

/**
 * Implementation of {@link MetricSchemaProperties} that defines and returns {@link MetricSchemaProperty}s
 */
public class BaseSchemaProperties implements MetricSchemaProperties {

    private final String id;

    private final String metricGroup;

    private final Map<String, MetricSchemaProperty> required;

    private final Map<String, MetricSchemaProperty> all;

    public BaseSchemaProperties(@NonNull String id,
                                @NonNull String metricGroup,
                                @NonNull Map<String, MetricSchemaProperty> required,
                                @NonNull Map<String, MetricSchemaProperty> all) {
        this.id = id;
        this.metricGroup = metricGroup;

        this.required = required;
        this.all = all;
    }

    @Nullable
    public MetricSchemaProperty get(@NonNull String key) {
        // Looks only in the all map and returns null for a key the schema does not list; required
        // keys resolve because subclasses repeat them in all.
        return all.get(key);
    }

    public Set<String> requiredKeys() {
        // Returns the map's live key set view.
        return required.keySet();
    }

    @NonNull
    @Override
    public String getId() {
        return id;
    }

    @NonNull
    @Override
    public String getMetricGroup() {
        return metricGroup;
    }

    @NonNull
    @Override
    public Map<String, MetricSchemaProperty> getAllProperties() {
        return all;
    }
}
