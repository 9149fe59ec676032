/*
 * Sends third-party ad tracking pings for impression and click events and records the outcome of
 * each as a metric. publish filters the event and slot, then for every THIRD_PARTY_ADS provider
 * picks the URL for the event, builds a GET request and a status metric, and hands both to
 * makeHttpRequest. Server errors (5xx) and connect failures are posted again on retryHandler,
 * after the RetryPolicy's delay, until the policy has no attempts left. Only the final outcome of
 * that chain is written through metricReporter. NetworkHelper and MetricReporterHelper send the
 * network call and the metric through a static override whenever one is set.
 */
package com.amazon.firelauncher.metrics.viewability;

import amazon.os.Build;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.cardproducer.utils.http.DefaultHttpRequest;
import com.amazon.firelauncher.cardproducer.utils.http.HttpRequest;
import com.amazon.firelauncher.cardproducer.utils.http.HttpResponse;
import com.amazon.firelauncher.cardproducer.utils.http.RequestMethod;
import com.amazon.firelauncher.cardproducer.utils.http.ResponseExtractionException;
import com.amazon.firelauncher.cardproducer.utils.http.StringResponseExtractor;
import com.amazon.firelauncher.consumercontext.AdsContextProviderHolder;
import com.amazon.firemetrics.DebuggableMetrics;
import com.amazon.firemetrics.FireMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;
import com.amazon.firemetrics.RioThirdPartyMetric;

import java.io.IOException;
import java.net.ConnectException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

class ThirdPartyAdsPublisher implements Publisher {

    private static final String TAG = FireLog.getTag(ThirdPartyAdsPublisher.class);
    /**
     * Passed to AdUtil.isCacheTtlExpired; publish sends nothing for a slot that this check reports
     * as expired.
     */
    private static final long CACHE_TTL = TimeUnit.MINUTES.toMillis(390); // Set to 6.5 hours
    /**
     * Any other event type makes publish return without a request or a metric.
     */
    private static final Set<EventType> SUPPORTED_EVENTS = Collections.unmodifiableSet(new HashSet<EventType>(
        Arrays.asList(EventType.IMPRESSION, EventType.CLICK)));

    private final Context context;
    private final AdsContextProviderHolder adsContextProviderHolder;
    private final NetworkHelper networkHelper;
    private final MetricReporter metricReporter;
    private final Handler retryHandler;
    /**
     * Read once from the http.agent system property, or an empty string when it is unset. It is
     * reused both as the request header and in every status metric.
     */
    private final String userAgent;


    ThirdPartyAdsPublisher(final Context context,
                                  final AdsContextProviderHolder adsContextProviderHolder,
                                  final NetworkHelper networkHelper,
                                  final MetricReporter metricReporter,
                                  final Handler retryHandler) {
        // Only the application context is kept, and it is what sendRequest later receives.
        this.context = context.getApplicationContext();
        this.adsContextProviderHolder = adsContextProviderHolder;
        this.networkHelper = networkHelper;
        this.metricReporter = metricReporter;
        this.retryHandler = retryHandler;

        this.userAgent = System.getProperty("http.agent", "");
    }

    /**
     * In production, retries are posted to a Handler on AdMetricsThread's looper, so the delayed
     * attempts and the requests they make run on that thread.
     */
    static ThirdPartyAdsPublisher create(final Context context) {
        return new ThirdPartyAdsPublisher(
            context,
            LauncherState.getAdsContextProviderHolder(),
            new NetworkHelper(),
            new MetricReporterHelper(context),
            new Handler(AdMetricsThread.getLooper()));
    }


    @Override
    public void publish(final Event event, final SlotMetricInfo slot) {
        MetricReportingInfo metricReportingInfo = slot.getMetricReportingInfo();
        // All four checks must pass. A null info, an unserved slot or an expired cache yields no
        // request and no metric.
        if (SUPPORTED_EVENTS.contains(event.getEventType())
            && metricReportingInfo != null
            && !metricReportingInfo.isUnserved()
            && !AdUtil.isCacheTtlExpired(metricReportingInfo, CACHE_TTL)) {
            // Each matching provider gets its own request, retry policy and status metric, so two
            // THIRD_PARTY_ADS providers produce two separate pings.
            for (MetricReportingInfo.Provider provider: slot.getMetricReportingInfo().getProviders()) {
                if (!"THIRD_PARTY_ADS".equals(provider.getType())) {
                    continue;
                }
                publish(event, slot, provider);
            }
        }
    }

    void publish(final Event event, final SlotMetricInfo slot, final MetricReportingInfo.Provider provider) {
        Map<String, String> properties = provider.getProperties();
        final String url = getUrl(properties, event.getEventType());
        // If the properties are null or lack the key for this event, nothing is sent and the slot
        // name goes to warnOrDie.
        if (url == null) {
            RuntimeUtils.warnOrDie(TAG, "Cannot report metric for " + slot.getSlotName() + ". Reason: missing url");
            return;
        }

        HttpRequest<String> request = buildHttpRequest(slot, url);
        // A new policy is made for each request. The same instance then travels through every
        // retry of that request, so its attempt count keeps advancing and is never shared with
        // other providers.
        RetryPolicy retryPolicy = new RetryPolicy(2500, 3, 2.0f);
        // Built once before the first attempt. Retries reuse it, and only reportStatus later fills
        // in the HTTP code and the success flag.
        RioThirdPartyMetric statusMetric = buildStatusMetric(event.getEventType(), slot, properties, url);
        makeHttpRequest(request, retryPolicy, statusMetric, slot.getSlotName());
    }

    private HttpRequest<String> buildHttpRequest(final SlotMetricInfo slot, final String url) {
        // A GET whose body is read as a string. The Referer is "<model>.<pageType>.<slotName>", so
        // model M, page HOME and slot s1 give "M.HOME.s1".
        return new DefaultHttpRequest.Builder<String>()
            .withRequestMethod(RequestMethod.GET)
            .withResponseExtractor(new StringResponseExtractor())
            .withUrl(url, true)
            .withHeader("User-Agent", userAgent)
            .withHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8")
            .withHeader("Accept-Language", "en-US,en;q=0.8")
            .withHeader("Referer", Build.MODEL + "." + slot.getPageType() + "." + slot.getSlotName())
            .withHeader("Accept-Encoding", "gzip, deflate, sdch")
            .build();
    }

    private RioThirdPartyMetric buildStatusMetric(final EventType eventType,
                                                  final SlotMetricInfo slot,
                                                  final Map<String, String> properties,
                                                  final String url) {
        RioThirdPartyMetric metric = new RioThirdPartyMetric();
        metric.setDestination(properties.get("provider_name"));
        metric.setEventType(String.valueOf(eventType));
        metric.setPageName(slot.getPageType());
        metric.setSlotName(slot.getSlotName());
        metric.setImpressionId(slot.getImpressionId());
        metric.setTimeUTC(new Date(slot.getTimeUTC()));
        metric.setURL(url);
        metric.setDeviceLimitAdTracking(adsContextProviderHolder.getAdsContextProvider().getAttribute("optOut"));
        metric.setUserAgent(userAgent);
        metric.setProductModel(Build.MODEL);
        return metric;
    }

    /**
     * Runs one attempt and then either schedules another or reports. In each chain of attempts,
     * reportStatus is called once, by the attempt that does not reschedule.
     */
    private void makeHttpRequest(final HttpRequest<String> request,
                                 final RetryPolicy retryPolicy,
                                 final RioThirdPartyMetric statusMetric,
                                 final String slotName) {
        int responseCode;
        try {
            responseCode = networkHelper.sendRequest(context, request).httpCode;
            // Only codes 500 through 599 are retried. A 503 with attempts left returns here
            // without reporting, while a 404 falls through and is reported as a failure.
            if (responseCode >= 500 && responseCode <= 599) {
                if (retry(request, retryPolicy, statusMetric, slotName)) {
                    return;
                }
            }
        } catch (IOException | ResponseExtractionException e) {
            // Connection failures count as 498 and are retried like 5xx responses; once no attempt
            // remains, 498 is the code reported.
            if (e instanceof ConnectException) {
                responseCode = 498;
                if (retry(request, retryPolicy, statusMetric, slotName)) {
                    return;
                }
            } else if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Failed to make request for " + slotName + " | error: " + e.getMessage());
                // Any other IOException or extraction failure becomes 499 and is never retried.
                // These branches differ only in whether they log.
                responseCode = 499;
            } else {
                responseCode = 499;
            }
        }

        reportStatus(statusMetric, responseCode, slotName);
    }

    /**
     * Returns true once a later attempt has been posted, which tells the caller not to report yet.
     * Returns false when the policy is exhausted, so the caller reports the current code.
     */
    private boolean retry(final HttpRequest<String> request,
                          final RetryPolicy retryPolicy,
                          final RioThirdPartyMetric statusMetric,
                          final String slotName) {
        if (!retryPolicy.hasAttemptRemaining()) {
            return false;
        }

        // The delay is read from getCurrentTimeout at posting time, before incrementRetry runs
        // inside the task.
        retryHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        retryPolicy.incrementRetry();
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, "Retrying request for " + slotName + ": attempt # " + retryPolicy.getCurrentRetryCount());
                        }
                        // The re-run may call retry again, which continues the chain until a
                        // success, a code that is not retried, or exhausted attempts.
                        makeHttpRequest(request, retryPolicy, statusMetric, slotName);
                    }
                },
                retryPolicy.getCurrentTimeout()
        );

        return true;
    }

    private String getUrl(final Map<String, String> properties, final EventType eventType) {
        if (properties == null) {
            return null;
        }
        // CLICK uses click_url. Every other type, which after publish's filter can only be
        // IMPRESSION, uses impression_url.
        return properties.get(eventType == EventType.CLICK ? "click_url" : "impression_url");
    }

    private void reportStatus(final RioThirdPartyMetric statusMetric, final int statusCode, final String slotName) {
        try {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Response code: " + statusCode + " received for " + slotName);
            }
            statusMetric.setHttpCode(statusCode);
            // Any code below 400 counts as success, so 200 and 302 succeed while 404, 498, 499 and
            // 503 do not.
            statusMetric.setSuccess(statusCode < 400);
            metricReporter.record(statusMetric);
        } catch (MetricsValidationException e) {
            // A metric that fails validation goes to warnOrDie instead of propagating out of the
            // request path.
            RuntimeUtils.warnOrDie(TAG, "Failed to report request status: " + e);
        }
    }


    /**
     * Helper Class to allow making network calls.
     */
    public static class NetworkHelper {
        /**
         * Static, so setOverride affects every publisher in the process. When it is null,
         * sendRequest executes the request itself.
         */
        private static NetworkHelper networkHelperOverride;

        public static void setOverride(final NetworkHelper networkHelperOverride) {
            NetworkHelper.networkHelperOverride = networkHelperOverride;
        }

        HttpResponse<String> sendRequest(final Context context, final HttpRequest<String> request)
            throws IOException, ResponseExtractionException {
            return networkHelperOverride != null
                   ? networkHelperOverride.sendRequest(context, request)
                   : request.execute(context);
        }
    }


    /**
     * Helper Class to allow reporting metrics.
     */
    public static class MetricReporterHelper implements MetricReporter {
        /**
         * Also static and process-wide. When set, record goes to it instead of the reporter
         * obtained from MetricReporterProvider.
         */
        private static MetricReporter metricReporterOverride;

        private final MetricReporter metricReporter;

        public static void setOverride(final MetricReporter metricReporterOverride) {
            MetricReporterHelper.metricReporterOverride = metricReporterOverride;
        }

        MetricReporterHelper(final Context context) {
            this.metricReporter = MetricReporterProvider.getMetricReporter(context);
        }

        @Override
        public void record(final FireMetric fireMetric) throws MetricsValidationException {
            if (metricReporterOverride != null) {
                metricReporterOverride.record(fireMetric);
            } else {
                metricReporter.record(fireMetric);
            }
        }

        @Override
        public void setShouldLogMetrics(final boolean shouldLogMetrics) {
            // The override receives the flag only if it implements DebuggableMetrics, while the
            // wrapped reporter always receives it.
            if (metricReporterOverride instanceof DebuggableMetrics) {
                ((DebuggableMetrics) metricReporterOverride).setShouldLogMetrics(shouldLogMetrics);
            }
            metricReporter.setShouldLogMetrics(shouldLogMetrics);
        }
    }

}
