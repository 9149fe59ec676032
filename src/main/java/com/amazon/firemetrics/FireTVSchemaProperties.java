/*
 * Describes the schema for FireTVMetric: nine keys, with eventName and count required. Each key
 * gets a type label and a length limit, and the maps go to BaseSchemaProperties with a fixed id
 * and metric group.
 */
package com.amazon.firemetrics;

import static com.amazon.firemetrics.FireTVSchemaProperties.Key.*;

import java.util.HashMap;
import java.util.Map;

public class FireTVSchemaProperties extends BaseSchemaProperties {
    public enum Key {
        CUSTOMER_ID("CUSTOMER_ID"),
        /**
         * Apart from CUSTOMER_ID, the stored strings are camel case and differ from the constant
         * names, e.g. REQUEST_ID gives "requestId", so map keys must come from toString.
         */
        REQUEST_ID("requestId"),
        COMBEE_ID("combeeId"),
        ROW_ID("rowId"),
        ROW_POSITION("rowPosition"),
        COLUMN_POSITION("columnPosition"),
        SOURCE_PAGE("sourcePage"),
        EVENT_NAME("eventName"),
        COUNT("count");

        final String name;

        Key(String value) {
            name = value;
        }

        @Override
        public String toString() {
            return name;
        }
    }

     private static final Map<String, MetricSchemaProperty> REQUIRED = new HashMap<String, MetricSchemaProperty>() {{
         // Repeated in ALL so BaseSchemaProperties.get finds both required keys.
         put(EVENT_NAME.toString(), new MetricSchemaProperty(EVENT_NAME.toString(), true, "string", 256));
         put(COUNT.toString(), new MetricSchemaProperty(COUNT.toString(), true, "double", 256));
     }};

    private static final Map<String, MetricSchemaProperty> ALL = new HashMap<String, MetricSchemaProperty>() {{
        put(EVENT_NAME.toString(), new MetricSchemaProperty(EVENT_NAME.toString(), true, "string", 256));
        put(COUNT.toString(), new MetricSchemaProperty(COUNT.toString(), true, "double", 256));

        // CUSTOMER_ID is the only predefined entry here, and FireTVMetric has no setter for it.
        put(CUSTOMER_ID.toString(), new MetricSchemaProperty(CUSTOMER_ID.toString(), false, "predefined", 0));
        put(REQUEST_ID.toString(), new MetricSchemaProperty(REQUEST_ID.toString(), false, "string", 256));
        put(COMBEE_ID.toString(), new MetricSchemaProperty(COMBEE_ID.toString(), false, "string", 256));
        put(ROW_ID.toString(), new MetricSchemaProperty(ROW_ID.toString(), false, "string", 256));
        // Row and column positions are longs with length 0, while every string entry has a limit
        // of 256.
        put(ROW_POSITION.toString(), new MetricSchemaProperty(ROW_POSITION.toString(), false, "long", 0));
        put(COLUMN_POSITION.toString(), new MetricSchemaProperty(COLUMN_POSITION.toString(), false, "long", 0));
        put(SOURCE_PAGE.toString(), new MetricSchemaProperty(SOURCE_PAGE.toString(), false, "string", 256));
    }};

    public FireTVSchemaProperties(){
        super("h3s3/2/02330400", "w9q200yx", REQUIRED, ALL);
    }
}
