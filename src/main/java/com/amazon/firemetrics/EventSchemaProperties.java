/*
 * Describes the event metric schema with the same fifteen keys, required set, type labels and
 * length limits as AdSchemaProperties. It differs only in the id and metric group passed to
 * BaseSchemaProperties. REQUIRED and ALL are static and shared by all instances.
 */
package com.amazon.firemetrics;

import static com.amazon.firemetrics.EventSchemaProperties.Key.*;

import java.util.HashMap;
import java.util.Map;

public class EventSchemaProperties extends BaseSchemaProperties {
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
            // Returns the string used as the map key; each one equals its constant's name here,
            // but callers should still go through toString.
            return name;
        }
    }

     /**
      * COMPONENT, ACTION and COUNT are required; the same three entries appear again in ALL so
      * BaseSchemaProperties.get resolves them.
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

        // Predefined keys are optional, with length 0.
        put(SOFTWARE_VERSION.toString(), new MetricSchemaProperty(SOFTWARE_VERSION.toString(), false, "predefined", 0));
        put(PLATFORM.toString(), new MetricSchemaProperty(PLATFORM.toString(), false, "predefined", 0));
        put(DEVICE_TYPE.toString(), new MetricSchemaProperty(DEVICE_TYPE.toString(), false, "predefined", 0));
        put(DEVICE_ID.toString(), new MetricSchemaProperty(DEVICE_ID.toString(), false, "predefined", 0));
        put(CUSTOMER_ID.toString(), new MetricSchemaProperty(CUSTOMER_ID.toString(), false, "predefined", 0));
        put(MARKETPLACE_ID.toString(), new MetricSchemaProperty(MARKETPLACE_ID.toString(), false, "predefined", 0));

        // Optional strings are capped at 50, except REASON at 128; DURATION is a long with length
        // 0.
        put(TRIGGER.toString(), new MetricSchemaProperty(TRIGGER.toString(), false, "string", 50));
        put(STATUS.toString(), new MetricSchemaProperty(STATUS.toString(), false, "string", 50));
        put(REASON.toString(), new MetricSchemaProperty(REASON.toString(), false, "string", 128));
        put(PRODUCER.toString(), new MetricSchemaProperty(PRODUCER.toString(), false, "string", 50));
        put(TARGET.toString(), new MetricSchemaProperty(TARGET.toString(), false, "string", 50));
        put(DURATION.toString(), new MetricSchemaProperty(DURATION.toString(), false, "long", 0));
    }};

    public EventSchemaProperties() {
        // The id and metric group are the only values that set this schema apart from
        // AdSchemaProperties.
        super("z6of/2/06330400", "wghjr439", REQUIRED, ALL);
    }
}
