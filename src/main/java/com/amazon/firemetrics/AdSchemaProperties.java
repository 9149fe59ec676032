/*
 * Describes the ad metric schema: the key strings a data map may use, which of them are required,
 * and a type label and length limit for each. These go to BaseSchemaProperties with a fixed id and
 * metric group. The Key constants carry the exact strings used as map keys, and REQUIRED and ALL
 * are static, so every instance shares them.
 */
package com.amazon.firemetrics;

import static com.amazon.firemetrics.AdSchemaProperties.Key.*;

import java.util.HashMap;
import java.util.Map;

public class AdSchemaProperties extends BaseSchemaProperties {
    public enum Key {
        SOFTWARE_VERSION("SOFTWARE_VERSION"),
        PLATFORM("PLATFORM"),
        DEVICE_TYPE("DEVICE_TYPE"),
        DEVICE_ID("DEVICE_ID"),
        CUSTOMER_ID("CUSTOMER_ID"),
        MARKETPLACE_ID("MARKETPLACE_ID"),
        COMPONENT("COMPONENT"),
        ACTION("ACTION"),
        TRIGGER("TRIGGER"),
        STATUS("STATUS"),
        REASON("REASON"),
        PRODUCER("PRODUCER"),
        TARGET("TARGET"),
        DURATION("DURATION"),
        COUNT("COUNT");

        final String name;

        Key(String value) {
            name = value;
        }

        @Override
        public String toString() {
            // The metric classes use this returned string as the map key; here each string equals
            // its constant's name, but code should call toString rather than name().
            return name;
        }
    }

     /**
      * An anonymous HashMap subclass filled in its initializer; its three entries are repeated in
      * ALL so BaseSchemaProperties.get finds required keys too.
      */
     private static final Map<String, MetricSchemaProperty> REQUIRED = new HashMap<String, MetricSchemaProperty>() {{
         put(COMPONENT.toString(), new MetricSchemaProperty(COMPONENT.toString(), true, "string", 128));
         put(ACTION.toString(), new MetricSchemaProperty(ACTION.toString(), true, "string", 128));
         put(COUNT.toString(), new MetricSchemaProperty(COUNT.toString(), true, "double", 0));
     }};

    private static final Map<String, MetricSchemaProperty> ALL = new HashMap<String, MetricSchemaProperty>() {{
        put(COMPONENT.toString(), new MetricSchemaProperty(COMPONENT.toString(), true, "string", 128));
        put(ACTION.toString(), new MetricSchemaProperty(ACTION.toString(), true, "string", 128));
        put(COUNT.toString(), new MetricSchemaProperty(COUNT.toString(), true, "double", 0));

        // Predefined entries are optional and carry length 0, as do the numeric COUNT and DURATION
        // entries.
        put(SOFTWARE_VERSION.toString(), new MetricSchemaProperty(SOFTWARE_VERSION.toString(), false, "predefined", 0));
        put(PLATFORM.toString(), new MetricSchemaProperty(PLATFORM.toString(), false, "predefined", 0));
        put(DEVICE_TYPE.toString(), new MetricSchemaProperty(DEVICE_TYPE.toString(), false, "predefined", 0));
        put(DEVICE_ID.toString(), new MetricSchemaProperty(DEVICE_ID.toString(), false, "predefined", 0));
        put(CUSTOMER_ID.toString(), new MetricSchemaProperty(CUSTOMER_ID.toString(), false, "predefined", 0));
        put(MARKETPLACE_ID.toString(), new MetricSchemaProperty(MARKETPLACE_ID.toString(), false, "predefined", 0));

        put(TRIGGER.toString(), new MetricSchemaProperty(TRIGGER.toString(), false, "string", 50));
        put(STATUS.toString(), new MetricSchemaProperty(STATUS.toString(), false, "string", 50));
        put(REASON.toString(), new MetricSchemaProperty(REASON.toString(), false, "string", 128));
        put(PRODUCER.toString(), new MetricSchemaProperty(PRODUCER.toString(), false, "string", 50));
        put(TARGET.toString(), new MetricSchemaProperty(TARGET.toString(), false, "string", 50));
        put(DURATION.toString(), new MetricSchemaProperty(DURATION.toString(), false, "long", 0));
    }};

    public AdSchemaProperties() {
        // The id and metric group are passed through unchanged; EventSchemaProperties lists the
        // same keys with a different id and group.
        super("gaz0/2/01330400", "lo13eya3", REQUIRED, ALL);
    }
}
