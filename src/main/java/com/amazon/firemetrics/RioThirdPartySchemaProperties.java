/*
 * Declares a third-party event schema of twelve keys, each mapped to a MetricSchemaProperty with
 * its type and byte limit, and hands both maps and two fixed identifier strings to the base class.
 * Every key is required, so REQUIRED and ALL hold identical entries. The reporter checks each
 * entry against the metric's data map when it builds an event.
 */
package com.amazon.firemetrics;

import java.util.HashMap;
import java.util.Map;

/**
 * Schema definition for tracking third-party events.
 */
public class RioThirdPartySchemaProperties extends BaseSchemaProperties {

    /**
     * Defines the attributes.
     *
     * <ul>
     *  <li><p>{@link Key#DESTINATION}</p></li>
     *  <li><p>{@link Key#DEV_EVENT_TYPE_NAME}</p></li>
     *  <li><p>{@link Key#PAGE_NAME}</p></li>
     *  <li><p>{@link Key#SLOT_NAME}</p></li>
     *  <li><p>{@link Key#IMPRESSION_ID}</p></li>
     *  <li><p>{@link Key#TIME_UTC}</p></li>
     *  <li><p>{@link Key#RETURN_HTTP_CODE}</p></li>
     *  <li><p>{@link Key#SUCCESS}</p></li>
     *  <li><p>{@link Key#URL}</p></li>
     *  <li><p>{@link Key#DEVICE_LIMIT_AD_TRACKING}</p></li>
     *  <li><p>{@link Key#DEVICE_UA}</p></li>
     *  <li><p>{@link Key#DEVICE_PRODUCT_MODEL}</p></li>
     * </ul>
     */
    public enum Key {
        DESTINATION("destination"), /* REQUIRED */
        DEV_EVENT_TYPE_NAME("dev_event_type_name"), /* REQUIRED */
        PAGE_NAME("page_name"), /* REQUIRED */
        SLOT_NAME("slot_name"), /* REQUIRED */
        IMPRESSION_ID("impression_id"), /* REQUIRED */
        TIME_UTC("time_utc"), /* REQUIRED */
        RETURN_HTTP_CODE("return_http_code"), /* REQUIRED */
        SUCCESS("success"), /* REQUIRED */
        URL("url"), /* REQUIRED */
        DEVICE_LIMIT_AD_TRACKING("device_limit_ad_tracking"), /* REQUIRED */
        DEVICE_UA("device_ua"), /* REQUIRED */
        DEVICE_PRODUCT_MODEL("device_product_model") /* REQUIRED */
        ;

        /**
         * Wire name, used both as the schema map key and as the key looked up in a metric's data
         * map.
         */
        final String name;

        Key(final String name) {
            this.name = name;
        }

        /**
         * Returns the wire name rather than the constant name, so Key.URL maps to "url".
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Keys whose absence makes validation fail. Each entry holds the name, the required flag, the
     * type and the maximum UTF-8 byte length; the length is applied only to string types and is 0
     * for the others.
     */
    private static final Map<String, MetricSchemaProperty> REQUIRED =
            new HashMap<String, MetricSchemaProperty>() {
                {
                    put(Key.DESTINATION.toString(), new MetricSchemaProperty(Key.DESTINATION.toString(), true, "string", 64));
                    put(Key.DEV_EVENT_TYPE_NAME.toString(), new MetricSchemaProperty(Key.DEV_EVENT_TYPE_NAME.toString(), true, "string", 32));
                    put(Key.PAGE_NAME.toString(), new MetricSchemaProperty(Key.PAGE_NAME.toString(), true, "string", 32));
                    put(Key.SLOT_NAME.toString(), new MetricSchemaProperty(Key.SLOT_NAME.toString(), true, "string", 128));
                    put(Key.IMPRESSION_ID.toString(), new MetricSchemaProperty(Key.IMPRESSION_ID.toString(), true, "string", 0));
                    // A timestamp value must be a java.util.Date; it is recorded in UTC.
                    put(Key.TIME_UTC.toString(), new MetricSchemaProperty(Key.TIME_UTC.toString(), true, "timestamp", 0));
                    // An integer value must be a boxed Integer; a Long under this key is dropped
                    // during validation.
                    put(Key.RETURN_HTTP_CODE.toString(), new MetricSchemaProperty(Key.RETURN_HTTP_CODE.toString(), true, "integer", 0));
                    // A boolean value must be a boxed Boolean; other types are skipped.
                    put(Key.SUCCESS.toString(), new MetricSchemaProperty(Key.SUCCESS.toString(), true, "boolean", 0));
                    put(Key.URL.toString(), new MetricSchemaProperty(Key.URL.toString(), true, "string", 255));
                    // The 5-byte limit fits "false" (5 bytes) and "true" (4 bytes); a longer value
                    // keeps only its first 5 bytes.
                    put(Key.DEVICE_LIMIT_AD_TRACKING.toString(), new MetricSchemaProperty(Key.DEVICE_LIMIT_AD_TRACKING.toString(), true, "string", 5));
                    put(Key.DEVICE_UA.toString(), new MetricSchemaProperty(Key.DEVICE_UA.toString(), true, "string", 64));
                    put(Key.DEVICE_PRODUCT_MODEL.toString(), new MetricSchemaProperty(Key.DEVICE_PRODUCT_MODEL.toString(), true, "string", 32));
                }
            };

    /**
     * Every property the event builder walks. It repeats REQUIRED entry for entry because no
     * optional keys exist, so a change to one key must be made in both maps.
     */
    private static final Map<String, MetricSchemaProperty> ALL =
            new HashMap<String, MetricSchemaProperty>() {
                {
                    put(Key.DESTINATION.toString(), new MetricSchemaProperty(Key.DESTINATION.toString(), true, "string", 64));
                    put(Key.DEV_EVENT_TYPE_NAME.toString(), new MetricSchemaProperty(Key.DEV_EVENT_TYPE_NAME.toString(), true, "string", 32));
                    put(Key.PAGE_NAME.toString(), new MetricSchemaProperty(Key.PAGE_NAME.toString(), true, "string", 32));
                    put(Key.SLOT_NAME.toString(), new MetricSchemaProperty(Key.SLOT_NAME.toString(), true, "string", 128));
                    put(Key.IMPRESSION_ID.toString(), new MetricSchemaProperty(Key.IMPRESSION_ID.toString(), true, "string", 0));
                    put(Key.TIME_UTC.toString(), new MetricSchemaProperty(Key.TIME_UTC.toString(), true, "timestamp", 0));
                    put(Key.RETURN_HTTP_CODE.toString(), new MetricSchemaProperty(Key.RETURN_HTTP_CODE.toString(), true, "integer", 0));
                    put(Key.SUCCESS.toString(), new MetricSchemaProperty(Key.SUCCESS.toString(), true, "boolean", 0));
                    put(Key.URL.toString(), new MetricSchemaProperty(Key.URL.toString(), true, "string", 255));
                    put(Key.DEVICE_LIMIT_AD_TRACKING.toString(), new MetricSchemaProperty(Key.DEVICE_LIMIT_AD_TRACKING.toString(), true, "string", 5));
                    put(Key.DEVICE_UA.toString(), new MetricSchemaProperty(Key.DEVICE_UA.toString(), true, "string", 64));
                    put(Key.DEVICE_PRODUCT_MODEL.toString(), new MetricSchemaProperty(Key.DEVICE_PRODUCT_MODEL.toString(), true, "string", 32));
                }
            };

    /**
     * Passes the fixed schema identifier strings and both maps to the base class.
     */
    public RioThirdPartySchemaProperties() {
        super("ouoc/2/03330400",
                "swtst0u6",
                REQUIRED,
                ALL);
    }
}
