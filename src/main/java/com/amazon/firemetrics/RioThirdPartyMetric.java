package com.amazon.firemetrics;

import static com.amazon.firemetrics.RioThirdPartySchemaProperties.Key.*;

import androidx.annotation.NonNull;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Metric of the RioThirdParty schema: the outcome of one request to a third party's impression or
 * click URL. Every key of the schema is required, so each setter must be called before recording.
 */
public class RioThirdPartyMetric implements FireMetric {

    private static final MetricSchemaProperties SCHEMA = new RioThirdPartySchemaProperties();

    private final Map<String, Object> keyValuePairs = new HashMap<>();

    public void setDestination(String destination) {
        keyValuePairs.put(DESTINATION.toString(), destination);
    }

    public void setEventType(String eventType) {
        keyValuePairs.put(DEV_EVENT_TYPE_NAME.toString(), eventType);
    }

    public void setPageName(String pageName) {
        keyValuePairs.put(PAGE_NAME.toString(), pageName);
    }

    public void setSlotName(String slotName) {
        keyValuePairs.put(SLOT_NAME.toString(), slotName);
    }

    public void setImpressionId(String impressionId) {
        keyValuePairs.put(IMPRESSION_ID.toString(), impressionId);
    }

    public void setTimeUTC(Date timeUTC) {
        keyValuePairs.put(TIME_UTC.toString(), timeUTC);
    }

    /**
     * Stored as an Integer, matching the schema's "integer" type.
     */
    public void setHttpCode(int httpCode) {
        keyValuePairs.put(RETURN_HTTP_CODE.toString(), httpCode);
    }

    public void setSuccess(boolean success) {
        keyValuePairs.put(SUCCESS.toString(), success);
    }

    public void setURL(String url) {
        keyValuePairs.put(URL.toString(), url);
    }

    public void setDeviceLimitAdTracking(String deviceLimitAdTracking) {
        keyValuePairs.put(DEVICE_LIMIT_AD_TRACKING.toString(), deviceLimitAdTracking);
    }

    public void setUserAgent(String userAgent) {
        keyValuePairs.put(DEVICE_UA.toString(), userAgent);
    }

    public void setProductModel(String productModel) {
        keyValuePairs.put(DEVICE_PRODUCT_MODEL.toString(), productModel);
    }

    @NonNull
    @Override
    public Map<String, Object> getDataMap() {
        return keyValuePairs;
    }

    @Override
    public MetricSchemaProperties getSchema() {
        return SCHEMA;
    }

    @NonNull
    @Override
    public String getMetricLoggingInSimpleFormat() {
        String report = "report RioThirdPartyMetric";
        for (final RioThirdPartySchemaProperties.Key key : RioThirdPartySchemaProperties.Key.values()) {
            report += Utils.addMetricValue(keyValuePairs.get(key.toString()));
        }
        return report;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FireMetric) {
            final FireMetric other = (FireMetric) obj;
            return Objects.equals(keyValuePairs, other.getDataMap())
                    && Objects.equals(SCHEMA, other.getSchema());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(keyValuePairs);
    }
}
