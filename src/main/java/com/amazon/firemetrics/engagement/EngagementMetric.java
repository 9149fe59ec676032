/*
 * Builds one engagement metric as a map from field name to value, which the metrics layer reads
 * through the FireMetric interface. The public constructor derives the page label and screen
 * orientation, and seeds placeholder and fixed fields. Callers then add optional fields through
 * the setters. getDataMap exposes the same map, so setter calls made afterwards still show up in
 * it. Equality and hashing are defined over the map contents, and a one-line log summary is built
 * from a fixed list of fields.
 */
package com.amazon.firemetrics.engagement;

import android.content.Context;

import com.amazon.firemetrics.EngagementSchemaProperties;
import com.amazon.firemetrics.FireMetric;
import com.amazon.firemetrics.MetricSchemaProperties;
import com.amazon.firemetrics.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class EngagementMetric implements FireMetric {

    /**
     * One schema instance is shared by all engagement metrics. equals compares it against the
     * other metric's schema, so a metric of another class with identical data still differs when
     * its schema is not equal.
     */
    private static final MetricSchemaProperties SCHEMA = new EngagementSchemaProperties();
    /**
     * Keys are EngagementSchemaProperties.Key strings. Values are String, Integer or Long, and
     * each optional field stays absent until its setter runs.
     */
    private final Map<String, Object> keyValuePairs = new HashMap<>();

    /**
     * Seeds every device and account field with an empty string so those keys are present from the
     * start. It stores the three caller values as given, even when null, and fixes the count at
     * one.
     */
    private EngagementMetric(String metric, String page, String orientation) {
        keyValuePairs.put(EngagementSchemaProperties.Key.SOFTWARE_VERSION.toString(), "");
        keyValuePairs.put(EngagementSchemaProperties.Key.MODEL.toString(), "");
        keyValuePairs.put(EngagementSchemaProperties.Key.MARKETPLACE_ID.toString(), "");
        keyValuePairs.put(EngagementSchemaProperties.Key.COUNTRY_OF_RESIDENCE.toString(), "");
        keyValuePairs.put(EngagementSchemaProperties.Key.OTA_GROUP_NAME.toString(), "");
        keyValuePairs.put(EngagementSchemaProperties.Key.CUSTOMER_ID.toString(), "");
        keyValuePairs.put(EngagementSchemaProperties.Key.DEVICE_ID.toString(), "");
        keyValuePairs.put(EngagementSchemaProperties.Key.DEVICE_LANGUAGE.toString(), "");
        keyValuePairs.put(EngagementSchemaProperties.Key.METRIC.toString(), metric);
        keyValuePairs.put(EngagementSchemaProperties.Key.PAGE.toString(), page);
        keyValuePairs.put(EngagementSchemaProperties.Key.ORIENTATION.toString(), orientation);
        // Autoboxed as Integer 1, whereas the index setters store Long; a map holding Long 1 for
        // count would therefore not be equal to this one.
        keyValuePairs.put(EngagementSchemaProperties.Key.COUNT.toString(), 1);
        keyValuePairs.put(EngagementSchemaProperties.Key.REMOTE_SETTINGS_GROUP.toString(), "");
    }

    public EngagementMetric(Context context, String metric, String page) {
        // For example, target "FOR_YOU_READ" is stored as page "FOR_YOU.READ", and a portrait
        // configuration gives orientation "p".
        this(metric, EngagementUtils.getPage(page), EngagementUtils.getOrientation(context));
    }

    /**
     * Each setter overwrites any earlier value for its key, and a null argument stores a null
     * value rather than removing the key.
     */
    public void setMetricGroup(String metricGroup) {
        keyValuePairs.put(EngagementSchemaProperties.Key.METRIC_GROUP.toString(), metricGroup);
    }

    public void setPageIndex(long pageIndex) {
        keyValuePairs.put(EngagementSchemaProperties.Key.PAGE_INDEX.toString(), pageIndex);
    }

    public void setItemPosition(String itemPosition) {
        keyValuePairs.put(EngagementSchemaProperties.Key.ITEM_POSITION.toString(), itemPosition);
    }

    public void setContentId(String contentId) {
        keyValuePairs.put(EngagementSchemaProperties.Key.CONTENT_ID.toString(), contentId);
    }

    public void setCardId(String cardId) {
        keyValuePairs.put(EngagementSchemaProperties.Key.CARD_ID.toString(), cardId);
    }

    public void setCardIndex(long cardIndex) {
        keyValuePairs.put(EngagementSchemaProperties.Key.CARD_INDEX.toString(), cardIndex);
    }

    public void setCardProducerId(String cardProducerId) {
        keyValuePairs.put(EngagementSchemaProperties.Key.CARD_PRODUCER_ID.toString(), cardProducerId);
    }

    public void setTemplateId(long templateId) {
        keyValuePairs.put(EngagementSchemaProperties.Key.TEMPLATE_ID.toString(), templateId);
    }

    public void setCardTitle(String cardTitle) {
        keyValuePairs.put(EngagementSchemaProperties.Key.CARD_TITLE.toString(), cardTitle);
    }

    public void setCardFamily(String cardFamily) {
        keyValuePairs.put(EngagementSchemaProperties.Key.CARD_FAMILY.toString(), cardFamily);
    }

    public void setAsinLinkParams(String asinLinkParams) {
        keyValuePairs.put(EngagementSchemaProperties.Key.ASIN_LINK_PARAMS.toString(), asinLinkParams);
    }

    /**
     * Returns the live map, not a copy, so changes made through it alter this metric and its hash
     * code.
     */
    @Override
    public Map<String, Object> getDataMap() {
        return keyValuePairs;
    }

    @Override
    public MetricSchemaProperties getSchema() {
        return SCHEMA;
    }

    /**
     * Fields are appended in a fixed order whether or not they are set, and an unset optional
     * field passes null to Utils.addMetricValue. The empty-string device and account fields are
     * left out of this summary.
     */
    @Override
    public String getMetricLoggingInSimpleFormat() {
        String log = "report EngagementMetric";
        log += Utils.addMetricValue(keyValuePairs.get(EngagementSchemaProperties.Key.METRIC.toString()));
        log += Utils.addMetricValue(keyValuePairs.get(EngagementSchemaProperties.Key.PAGE.toString()));
        log += Utils.addMetricValue(keyValuePairs.get(EngagementSchemaProperties.Key.ORIENTATION.toString()));
        log += Utils.addMetricValue(keyValuePairs.get(EngagementSchemaProperties.Key.REMOTE_SETTINGS_GROUP.toString()));
        log += Utils.addMetricValue(keyValuePairs.get(EngagementSchemaProperties.Key.METRIC_GROUP.toString()));
        log += Utils.addMetricValue(keyValuePairs.get(EngagementSchemaProperties.Key.PAGE_INDEX.toString()));
        log += Utils.addMetricValue(keyValuePairs.get(EngagementSchemaProperties.Key.ITEM_POSITION.toString()));
        log += Utils.addMetricValue(keyValuePairs.get(EngagementSchemaProperties.Key.CONTENT_ID.toString()));
        log += Utils.addMetricValue(keyValuePairs.get(EngagementSchemaProperties.Key.CARD_ID.toString()));
        log += Utils.addMetricValue(keyValuePairs.get(EngagementSchemaProperties.Key.CARD_INDEX.toString()));
        log += Utils.addMetricValue(keyValuePairs.get(EngagementSchemaProperties.Key.CARD_PRODUCER_ID.toString()));
        log += Utils.addMetricValue(keyValuePairs.get(EngagementSchemaProperties.Key.TEMPLATE_ID.toString()));
        log += Utils.addMetricValue(keyValuePairs.get(EngagementSchemaProperties.Key.CARD_TITLE.toString()));
        log += Utils.addMetricValue(keyValuePairs.get(EngagementSchemaProperties.Key.CARD_FAMILY.toString()));
        log += Utils.addMetricValue(keyValuePairs.get(EngagementSchemaProperties.Key.ASIN_LINK_PARAMS.toString()));
        log += Utils.addMetricValue(keyValuePairs.get(EngagementSchemaProperties.Key.COUNT.toString()));
        return log;
    }

    /**
     * Accepts any FireMetric, not only this class, and compares both the data map and the schema.
     */
    @Override
    public boolean equals(Object to) {
        if (to instanceof FireMetric) {
            return Objects.equals(keyValuePairs, ((FireMetric) to).getDataMap()) &&
                    Objects.equals(SCHEMA, ((FireMetric) to).getSchema());
        }
        return false;
    }

    /**
     * Uses the map alone, which stays consistent with equals because equal metrics have equal
     * maps. Mutating a metric while it sits in a hashed collection would leave it under a stale
     * hash.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(keyValuePairs);
    }
}
