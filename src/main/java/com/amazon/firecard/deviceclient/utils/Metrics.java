package com.amazon.firecard.deviceclient.utils;

import android.text.TextUtils;

import com.amazon.firecard.deviceclient.CardProducer;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firemetrics.FireMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for metrics reporting.
 */
public final class Metrics {
    /**
     * These constant values are written into reported metric names, so changing one changes what
     * is reported.
     */
    public static final String COMPONENT = "FireCardServiceDeviceClient";

    // The consumer-to-cloud API requests
    public static final String GET_PRODUCER_CARDS = "GET_PRODUCER_CARDS" ;
    public static final String GET_TARGET_CARDS   = "GET_TARGET_CARDS";
    public static final String GET_CARDS          = "GET_CARDS";
    public static final String SEND_EVENT         = "SEND_EVENT";
    public static final String REGISTER           = "REGISTER";
    public static final String UPDATE             = "UPDATE";

    // Consumer API request metrics
    public static final String GET_CARDS_ALL  = "GET_CARDS_ALL";
    public static final String SEND_EVENT_ALL = "SEND_EVENT_ALL";
    public static final String SUCCESSFUL     = "SUCCESSFUL";
    public static final String FAILED         = "FAILED";

    // Periodic sync metrics
    public static final String PERFORM_SCHEDULED_SYNC         = "PERFORM_SCHEDULED_SYNC";
    public static final String PERFORM_PRODUCER_SYNC          = "PERFORM_PRODUCER_SYNC";
    public static final String PERFORM_DAILY_SYNC             = "PERFORM_DAILY_SYNC";
    public static final String NETWORK_RETRY_JOB              = "NETWORK_RETRY_JOB";
    public static final String LOAD_PRODUCERS_FROM_SCHEDULE   = "LOAD_PRODUCERS_FROM_SCHEDULE";
    public static final String LOAD_SCHEDULE_FROM_CONFIG      = "LOAD_SCHEDULE_FROM_CONFIG";
    public static final String NOT_REQUIRED                   = "NOT_REQUIRED";
    public static final String PAYLOAD_EMPTY                  = "PAYLOAD_EMPTY";
    public static final String EVENTID_EMPTY                  = "EVENTID_EMPTY";

    public static final String UNKNOWN = "UNKNOWN";

    // All ConsumerApi requests from the DeviceClient to the FireCard Cloud
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConsumerApiRequestType {}

    // ConsumerApi metrics to report
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConsumerApiRequestMetric {}

    /**
     * Given a boolean indicating success/failure, a request (GET_CARDS, SEND_EVENT, etc)
     * and request values, return a formatted request metric.
     *
     * @param requestResult boolean indicating success or failure
     * @param requestName request name (GET_CARDS, SEND_EVENT, etc)
     * @param cause source of the request
     * @param requestProducers index by which to group request metrics
     * @return String representing formatted metric
     */
    public static String consumerApiMetric(boolean requestResult, @Metrics.ConsumerApiRequestType String requestName, CardProducer.Event cause, List<String> requestProducers) {
        // Capacity fits the request name plus every producer. For example, (true, "GET_CARDS",
        // cause, ["a", "b"]) gives "GET_CARDS_a_b:SUCCESSFUL:" followed by cause's toString(). An
        // empty producer list leaves just the request name.
        List<String> nameAndValues = new ArrayList<>(1 + requestProducers.size());
        nameAndValues.add(requestName);
        nameAndValues.addAll(requestProducers);
        String metricName = TextUtils.join("_", nameAndValues);
        String metricResult = requestResult ? SUCCESSFUL : FAILED;
        return String.format("%s:%s:%s", metricName, metricResult, cause);
    }

    /**
     * Given a boolean indicating success/failure, a request (GET_CARDS, SEND_EVENT, etc) and a
     * metric suffix, return a formatted consumer API request metric
     *
     * "consumerApiMetric(true, "GET_CARDS_ALL", "PERFORM_SCHEDULED_SYNC") returns
     *         "GET_CARDS_ALL_PERFORM_SCHEDULED_SYNC:SUCCESSFUL"
     * "consumerApiMetric(false, "REGISTER", "NETWORK_RETRY_JOB") returns
     *         "REGISTER_NETWORK_RETRY_JOB:FAILED"
     *
     * @param requestResult indicate success or failure.
     * @param requestName kind of request (GET_CARDS, SEND_EVENT etc).
     * @param metric metric suffix (NOT_REQUIRED, PERFORM_SCHEDULED_SYNC etc).
     * @return String representing formatted metric.
     */
    public static String consumerApiMetric(boolean requestResult, @Metrics.ConsumerApiRequestType String requestName, String metric) {
        List<String> nameAndValues = new ArrayList<>(2);
        nameAndValues.add(requestName);
        nameAndValues.add(metric);
        String metricName = TextUtils.join("_", nameAndValues);
        String metricResult = requestResult ? SUCCESSFUL : FAILED;
        return String.format("%s:%s", metricName, metricResult);
    }

    /**
     * Report a Metric to the MetricReporter using the report method.
     *
     * @param reporter Metric reporting class
     * @param metric Metric to report to the MetricReporter
     * @param className Class calling reportMetric()
     */
    public static void reportMetric(MetricReporter reporter, FireMetric metric, String className) {
        // Only MetricsValidationException is handled here; any other exception from record()
        // reaches the caller.
        try {
            reporter.record(metric);
        } catch (MetricsValidationException e) {
            RuntimeUtils.warnOrDie(className, "Exception when reporting metric", e);
        }
    }

    /**
     * Given a metric name, returns a metric of style MetricName:NOT_REQUIRED
     *
     * @param incomingMetric metric name
     * @return Metric string in the format MetricName:NOT_REQUIRED
     */
    public static String syncNotRequiredMetric (String incomingMetric) {
        // For example, "PERFORM_DAILY_SYNC" gives "PERFORM_DAILY_SYNC:NOT_REQUIRED".
        return String.format("%s:%s", incomingMetric, NOT_REQUIRED);
    }

    /**
     * For example, ("NETWORK_RETRY_JOB", false) gives "NETWORK_RETRY_JOB:FAILED".
     */
    public static String periodicSyncMetric(String metricSource, boolean isSuccessful) {
        return String.format("%s:%s", metricSource, isSuccessful ? SUCCESSFUL : FAILED);
    }

    /**
     * Has no result suffix. For example, producer "p1" gives "PERFORM_PRODUCER_SYNC:p1".
     */
    public static String periodicProducerSyncMetric(String producerId) {
        return String.format("%s:%s", PERFORM_PRODUCER_SYNC, producerId);
    }

    private Metrics() {
    }
}
