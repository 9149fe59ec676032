/*
 * Describes the engagement metric schema: its key strings, which keys are required, and a type
 * label and length limit per key. These go to BaseSchemaProperties with a fixed id and metric
 * group. Only Metric and Page are required and the rest are optional; REQUIRED and ALL are static
 * maps shared by all instances.
 */
package com.amazon.firemetrics;

import static com.amazon.firemetrics.EngagementSchemaProperties.Key.*;

import java.util.HashMap;
import java.util.Map;

public class EngagementSchemaProperties extends BaseSchemaProperties {
    public enum Key {
        SOFTWARE_VERSION("SOFTWARE_VERSION"),
        MODEL("MODEL"),
        MARKETPLACE_ID("MARKETPLACE_ID"),
        COUNTRY_OF_RESIDENCE("COUNTRY_OF_RESIDENCE"),
        OTA_GROUP_NAME("OTA_GROUP_NAME"),
        CUSTOMER_ID("CUSTOMER_ID"),
        DEVICE_ID("DEVICE_ID"),
        DEVICE_LANGUAGE("DEVICE_LANGUAGE"),
        /**
         * From here the stored string differs from the constant's name, e.g. METRIC gives "Metric"
         * and PAGE_INDEX gives "PageIndex", so map keys must come from toString, not name().
         */
        METRIC("Metric"),
        METRIC_GROUP("MetricGroup"),
        PAGE("Page"),
        PAGE_INDEX("PageIndex"),
        CARD_ID("CardId"),
        CARD_FAMILY("CardFamily"),
        CARD_INDEX("CardIndex"),
        CARD_PRODUCER_ID("CardProducerId"),
        CARD_TITLE("CardTitle"),
        ITEM_POSITION("ItemPosition"),
        TEMPLATE_ID("TemplateId"),
        CONTENT_ID("ContentId"),
        ASIN_LINK_PARAMS("AsinLinkParams"),
        ORIENTATION("Orientation"),
        REMOTE_SETTINGS_GROUP("RemoteSettingsGroup"),
        COUNT("Count");

        final String name;

        Key(String value) {
            name = value;
        }

        @Override
        public String toString() {
            // name() still returns the upper-case constant, so only this value matches the keys in
            // REQUIRED and ALL.
            return name;
        }
    }

    private static final Map<String, MetricSchemaProperty> REQUIRED = new HashMap<String, MetricSchemaProperty>() {{
        // Repeated in ALL so BaseSchemaProperties.get finds the required keys as well.
        put(METRIC.toString(), new MetricSchemaProperty(METRIC.toString(), true, "string", 80));
        put(PAGE.toString(), new MetricSchemaProperty(PAGE.toString(), true, "string", 15));
    }};

    private static final Map<String, MetricSchemaProperty> ALL = new HashMap<String, MetricSchemaProperty>() {{
        put(METRIC.toString(), new MetricSchemaProperty(METRIC.toString(), true, "string", 80));
        put(PAGE.toString(), new MetricSchemaProperty(PAGE.toString(), true, "string", 15));
        // The eight upper-case keys are predefined, optional and have length 0.
        put(SOFTWARE_VERSION.toString(), new MetricSchemaProperty(SOFTWARE_VERSION.toString(), false, "predefined", 0));
        put(MODEL.toString(), new MetricSchemaProperty(MODEL.toString(), false, "predefined", 0));
        put(MARKETPLACE_ID.toString(), new MetricSchemaProperty(MARKETPLACE_ID.toString(), false, "predefined", 0));
        put(COUNTRY_OF_RESIDENCE.toString(), new MetricSchemaProperty(COUNTRY_OF_RESIDENCE.toString(), false, "predefined", 0));
        put(OTA_GROUP_NAME.toString(), new MetricSchemaProperty(OTA_GROUP_NAME.toString(), false, "predefined", 0));
        put(CUSTOMER_ID.toString(), new MetricSchemaProperty(CUSTOMER_ID.toString(), false, "predefined", 0));
        put(DEVICE_ID.toString(), new MetricSchemaProperty(DEVICE_ID.toString(), false, "predefined", 0));
        put(DEVICE_LANGUAGE.toString(), new MetricSchemaProperty(DEVICE_LANGUAGE.toString(), false, "predefined", 0));
        put(METRIC_GROUP.toString(), new MetricSchemaProperty(METRIC_GROUP.toString(), false, "string", 80));
        // Index, template id and count entries are typed "long" with length 0, while string
        // entries carry their own limit, from 2 for Orientation up to 600 for CardTitle.
        put(PAGE_INDEX.toString(), new MetricSchemaProperty(PAGE_INDEX.toString(), false, "long", 0));
        put(CARD_ID.toString(), new MetricSchemaProperty(CARD_ID.toString(), false, "string", 320));
        put(CARD_FAMILY.toString(), new MetricSchemaProperty(CARD_FAMILY.toString(), false, "string", 80));
        put(CARD_INDEX.toString(), new MetricSchemaProperty(CARD_INDEX.toString(), false, "long", 0));
        put(CARD_PRODUCER_ID.toString(), new MetricSchemaProperty(CARD_PRODUCER_ID.toString(), false, "string", 80));
        put(CARD_TITLE.toString(), new MetricSchemaProperty(CARD_TITLE.toString(), false, "string", 600));
        put(ITEM_POSITION.toString(), new MetricSchemaProperty(ITEM_POSITION.toString(), false, "string", 30));
        put(TEMPLATE_ID.toString(), new MetricSchemaProperty(TEMPLATE_ID.toString(), false, "long", 0));
        put(CONTENT_ID.toString(), new MetricSchemaProperty(CONTENT_ID.toString(), false, "string", 50));
        put(ASIN_LINK_PARAMS.toString(), new MetricSchemaProperty(ASIN_LINK_PARAMS.toString(), false, "string", 255));
        put(ORIENTATION.toString(), new MetricSchemaProperty(ORIENTATION.toString(), false, "string", 2));
        put(REMOTE_SETTINGS_GROUP.toString(), new MetricSchemaProperty(REMOTE_SETTINGS_GROUP.toString(), false, "string", 50));
        // Unlike the ad and event schemas, Count here is optional and typed "long", and its key
        // string is "Count" rather than "COUNT".
        put(COUNT.toString(), new MetricSchemaProperty(COUNT.toString(), false, "long", 0));
    }};

    public EngagementSchemaProperties() {
        // The id and metric group are passed through unchanged.
        super("tq5c/2/02330403", "ssb691q0", REQUIRED, ALL);
    }
}
