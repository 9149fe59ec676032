/*
 * Declares the fields of a user action metric: three required fields (component, action, count)
 * and eight optional ones, each described by a MetricSchemaProperty. These are passed, together
 * with two fixed identifier strings, to BaseSchemaProperties on construction. Both maps are keyed
 * by the Key constants' toString values, so any lookup into them must use exactly those strings,
 * mixing upper and lower case as the enum defines them.
 */
package com.amazon.firemetrics;

import java.util.HashMap;
import java.util.Map;

public class UserActionSchemaProperties extends BaseSchemaProperties {

    /**
     * Required fields only. The boolean argument is true for each of them. The last argument is 32
     * for "string" entries and 0 for the "long" entry.
     */
    private static final Map<String, MetricSchemaProperty> REQUIRED = new HashMap<String, MetricSchemaProperty>() {{
        put(Key.COMPONENT.toString(), new MetricSchemaProperty(Key.COMPONENT.toString(), true, "string", 32));
        put(Key.ACTION.toString(), new MetricSchemaProperty(Key.ACTION.toString(), true, "string", 32));
        put(Key.COUNT.toString(), new MetricSchemaProperty(Key.COUNT.toString(), true, "long", 0));
    }};
    /**
     * Full field set. It repeats the three required entries as separate objects, so an edit to one
     * of them must be mirrored in REQUIRED. It then adds the optional fields with the flag false,
     * six of them typed "predefined".
     */
    private static final Map<String, MetricSchemaProperty> ALL = new HashMap<String, MetricSchemaProperty>() {{
        put(Key.COMPONENT.toString(), new MetricSchemaProperty(Key.COMPONENT.toString(), true, "string", 32));
        put(Key.ACTION.toString(), new MetricSchemaProperty(Key.ACTION.toString(), true, "string", 32));
        put(Key.COUNT.toString(), new MetricSchemaProperty(Key.COUNT.toString(), true, "long", 0));
        put(Key.SOFTWARE_VERSION.toString(), new MetricSchemaProperty(Key.SOFTWARE_VERSION.toString(), false, "predefined", 0));
        put(Key.PLATFORM.toString(), new MetricSchemaProperty(Key.PLATFORM.toString(), false, "predefined", 0));
        put(Key.DEVICE_TYPE.toString(), new MetricSchemaProperty(Key.DEVICE_TYPE.toString(), false, "predefined", 0));
        put(Key.DEVICE_ID.toString(), new MetricSchemaProperty(Key.DEVICE_ID.toString(), false, "predefined", 0));
        put(Key.CUSTOMER_ID.toString(), new MetricSchemaProperty(Key.CUSTOMER_ID.toString(), false, "predefined", 0));
        put(Key.MARKETPLACE_ID.toString(), new MetricSchemaProperty(Key.MARKETPLACE_ID.toString(), false, "predefined", 0));
        put(Key.SUB_EVENT.toString(), new MetricSchemaProperty(Key.SUB_EVENT.toString(), false, "string", 32));
        put(Key.DURATION.toString(), new MetricSchemaProperty(Key.DURATION.toString(), false, "long", 0));
    }};

    public UserActionSchemaProperties() {
        // Each instance passes the same two static map objects to the base constructor.
        super("xtmw/2/04330400", "i5pk8m01", REQUIRED, ALL);
    }

    /**
     * toString returns the stored name, which is upper case for the predefined fields and lower
     * case for the rest; these strings are the keys used in REQUIRED and ALL.
     */
    public enum Key {
        SOFTWARE_VERSION("SOFTWARE_VERSION"),
        PLATFORM("PLATFORM"),
        DEVICE_TYPE("DEVICE_TYPE"),
        DEVICE_ID("DEVICE_ID"),
        CUSTOMER_ID("CUSTOMER_ID"),
        MARKETPLACE_ID("MARKETPLACE_ID"),
        COMPONENT("component"),
        ACTION("action"),
        SUB_EVENT("sub_event"),
        COUNT("count"),
        DURATION("duration");

        final String name;

        Key(final String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
