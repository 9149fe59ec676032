// Stand-in for the device metrics service client (Minerva client API): one event of a metric
// schema, with its typed values.
package com.amazon.minerva.client.api;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * A metric event: the schema's group and id, the values added to it, and the predefined
 * attributes that the service fills in.
 */
public class MetricEvent {

    private final String metricGroupId;
    private final String schemaId;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Set<Predefined> predefined = new LinkedHashSet<>();

    public MetricEvent(final String metricGroupId, final String schemaId) {
        this.metricGroupId = metricGroupId;
        this.schemaId = schemaId;
    }

    public void addString(final String key, final String value) {
        values.put(key, value);
    }

    public void addLong(final String key, final long value) {
        values.put(key, value);
    }

    public void addDouble(final String key, final double value) {
        values.put(key, value);
    }

    public void addBoolean(final String key, final boolean value) {
        values.put(key, value);
    }

    public void addTimestamp(final String key, final Date value, final TimeZone timeZone) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        format.setTimeZone(timeZone);
        values.put(key, format.format(value));
    }

    public void addPredefined(final Predefined attribute) {
        predefined.add(attribute);
    }

    @Override
    public String toString() {
        return "MetricEvent{" + metricGroupId + "/" + schemaId + " " + values + " predefined=" + predefined + "}";
    }
}
