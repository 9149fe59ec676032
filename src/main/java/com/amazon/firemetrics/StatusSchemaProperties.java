package com.amazon.firemetrics;

import java.util.HashMap;
import java.util.Map;

/**
 * Schema definition for the Status schema.
 * <br/>
 * <br/>
 * Status is a generic reporting schema, and can be used to track
 * any local device software interactions. As part of the schema,
 * the component field is reported and can be used to identify
 * the client issuing the report.
 */
public class StatusSchemaProperties extends BaseSchemaProperties {

    /**
     * Defines the attributes.<br/>
     * <ul>
     *  <li><p>{@link Key#COMPONENT}</p></li>
     *  <li><p>{@link Key#NAME}</p></li>
     *  <li><p>{@link Key#ITEM}</p></li>
     *  <li><p>{@link Key#COUNT}</p></li>
     * </ul>
     */
    public enum Key {
        /**
         * The uppercase keys are predefined. Their names must equal Predefined constant names,
         * because the schema key is passed to Predefined.valueOf.
         */
        SOFTWARE_VERSION("SOFTWARE_VERSION"),
        PLATFORM("PLATFORM"),
        DEVICE_TYPE("DEVICE_TYPE"),
        DEVICE_ID("DEVICE_ID"),
        CUSTOMER_ID("CUSTOMER_ID"),
        MARKETPLACE_ID("MARKETPLACE_ID"),
        COMPONENT("component"), /* REQUIRED */
        NAME("name"), /* REQUIRED */
        ITEM("item"),
        COUNT("count"); /* REQUIRED */

        final String name;

        Key(final String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * COMPONENT, NAME and COUNT are required and appear identically in ALL. Keep both maps in
     * step.
     */
    private static final Map<String, MetricSchemaProperty> REQUIRED =
            new HashMap<String, MetricSchemaProperty>() {
                {
                    put(Key.COMPONENT.toString(), new MetricSchemaProperty(Key.COMPONENT.toString(), true, "string", 32));
                    put(Key.NAME.toString(), new MetricSchemaProperty(Key.NAME.toString(), true, "string", 32));
                    // COUNT must be a Double. An Integer or Long count is dropped.
                    put(Key.COUNT.toString(), new MetricSchemaProperty(Key.COUNT.toString(), true, "double", 0));
                }
            };

    private static final Map<String, MetricSchemaProperty> ALL =
            new HashMap<String, MetricSchemaProperty>() {
                {
                    put(Key.COMPONENT.toString(), new MetricSchemaProperty(Key.COMPONENT.toString(), true, "string", 32));
                    put(Key.NAME.toString(), new MetricSchemaProperty(Key.NAME.toString(), true, "string", 32));
                    put(Key.COUNT.toString(), new MetricSchemaProperty(Key.COUNT.toString(), true, "double", 0));

                    // Predefined entries are optional and need no data value. Their values are
                    // always added to the event.
                    put(Key.SOFTWARE_VERSION.toString(), new MetricSchemaProperty(Key.SOFTWARE_VERSION.toString(), false, "predefined", 0));
                    put(Key.PLATFORM.toString(), new MetricSchemaProperty(Key.PLATFORM.toString(), false, "predefined", 0));
                    put(Key.DEVICE_TYPE.toString(), new MetricSchemaProperty(Key.DEVICE_TYPE.toString(), false, "predefined", 0));
                    put(Key.DEVICE_ID.toString(), new MetricSchemaProperty(Key.DEVICE_ID.toString(), false, "predefined", 0));
                    put(Key.CUSTOMER_ID.toString(), new MetricSchemaProperty(Key.CUSTOMER_ID.toString(), false, "predefined", 0));
                    put(Key.MARKETPLACE_ID.toString(), new MetricSchemaProperty(Key.MARKETPLACE_ID.toString(), false, "predefined", 0));

                    // ITEM is optional. When it is absent it is left out of the event.
                    put(Key.ITEM.toString(), new MetricSchemaProperty(Key.ITEM.toString(), false, "string", 32));
                }
            };

    public StatusSchemaProperties() {
        super("iowr/2/05330400",
                "a0rk0jmc",
                REQUIRED,
                ALL);
    }
}
