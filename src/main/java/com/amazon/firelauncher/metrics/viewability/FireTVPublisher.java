/*
 * Publishes impression and click events for slots to a metric reporter as FireTV metrics.
 * publish(Event, slot) keeps only supported event types and served slots, then sends one metric
 * per FIRE_TV provider in the slot's reporting info. Each metric is built from that provider's
 * properties plus the slot's row index. A click whose provider has launchMode STREAM also produces
 * a STREAM metric. MetricReporterHelper wraps the platform reporter and lets a static override,
 * shared by all instances, replace it.
 */
package com.amazon.firelauncher.metrics.viewability;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firemetrics.DebuggableMetrics;
import com.amazon.firemetrics.FireMetric;
import com.amazon.firemetrics.FireTVMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Publishes ad impression and click events to {@link MetricReporter}
 */
public class FireTVPublisher implements Publisher {
    private static final String TAG = FireLog.getTag(FireTVPublisher.class);

    /**
     * Only IMPRESSION and CLICK pass. Viewable impressions, feedback and stream events handed to
     * publish are dropped; STREAM is emitted only internally, after a click.
     */
    private static final Set<EventType> SUPPORTED_EVENTS =
            Collections.unmodifiableSet(
                    new HashSet<EventType>(Arrays.asList(EventType.IMPRESSION, EventType.CLICK)));

    private final Context context;
    private final MetricReporter metricReporter;

    /**
     * Initializes a Minerva publisher
     * @param context to create metric reporter with
     */
    static FireTVPublisher create(Context context) {
        // Wrapping the reporter in MetricReporterHelper means a reporter installed with
        // setOverride takes effect.
        return new FireTVPublisher(context, new MetricReporterHelper(context));
    }

    /**
     * Note: Only make available outside for unit tests
     */
    @VisibleForTesting
    /*package*/ FireTVPublisher(final Context context, final MetricReporter metricReporter) {
        // Stores the application context so a short-lived caller context is not retained.
        this.context = context.getApplicationContext();
        this.metricReporter = metricReporter;
    }

    @Override
    public void publish(Event event, SlotMetricInfo slot) {
        MetricReportingInfo metricReportingInfo = slot.getMetricReportingInfo();
        // Unserved slots and slots without reporting info publish nothing. A slot with several
        // FIRE_TV providers publishes once per provider.
        if (SUPPORTED_EVENTS.contains(event.getEventType())
                && metricReportingInfo != null
                && !metricReportingInfo.isUnserved()) {
            for (MetricReportingInfo.Provider provider : metricReportingInfo.getProviders()) {
                if ("FIRE_TV".equals(provider.getType())) {
                    publish(event, slot, provider);
                }
            }
        }
    }

    /**
     * Publishes impressions and clicks to Minerva. If a click launches content in stream mode,
     * a stream metric is emitted as well.
     */
    void publish(Event event, SlotMetricInfo slot, MetricReportingInfo.Provider provider) {
        // Provider properties supply every dimension except the row position; absent keys leave
        // those fields null.
        Map<String, String> metricDimens = provider.getProperties();
        reportMinerva(buildFireTvMetric(event.getEventType(), metricDimens, slot), slot.getSlotName());

        // Also report a stream event when the click launches in stream mode
        if (Event.CLICK.equals(event) && "STREAM".equals(metricDimens.get("launchMode"))) {
            // Event does not override equals, so the click check above matches only the shared
            // Event.CLICK instance. A separately built Event of type CLICK never triggers this
            // stream metric.
            reportMinerva(buildFireTvMetric(EventType.STREAM, metricDimens, slot), slot.getSlotName());
        }
    }

    private FireTVMetric buildFireTvMetric(EventType eventType, Map<String, String> metricDimens, SlotMetricInfo slot) {
        FireTVMetric metric = new FireTVMetric(eventType.name());
        metric.setRowPosition((long) slot.getSlotRowIndex());
        // A present columnPosition must be a decimal string, since Long.valueOf throws
        // NumberFormatException otherwise; if absent, the column stays unset.
        if (metricDimens.get("columnPosition") != null) {
            metric.setColumnPosition(Long.valueOf(metricDimens.get("columnPosition")));
        }
        metric.setCombeeId(metricDimens.get("combeeId"));
        metric.setRequestId(metricDimens.get("requestId"));
        metric.setSourcePage(metricDimens.get("sourcePage"));
        metric.setRowId(metricDimens.get("rowId"));
        return metric;
    }

    /**
     * Sends out the provided {@link FireTVMetric} through the {@link MetricReporter}.
     * Logs the corresponding {@link SlotMetricInfo} name.
     */
    private void reportMinerva(final FireTVMetric fireTVMetric, final String slotName) {
        // Validation failures are logged and swallowed, so one rejected metric does not stop later
        // providers or the STREAM follow-up; other exceptions propagate.
        try {
            if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
                FireLog.d(TAG, "FireTV metric sent to minerva for " + slotName);
            }
            metricReporter.record(fireTVMetric);
        } catch (MetricsValidationException e) {
            if (FireLog.isLoggable(TAG, FireLog.ERROR)) {
                FireLog.e(TAG, "Failed to report FireTV minerva metric: " + e);
            }
        }
    }

    /**
     * A wrapper around {@link MetricReporterProvider} whose reporter can be overridden
     */
    public static class MetricReporterHelper implements MetricReporter {
        /**
         * Static, so one override applies to every helper instance until it is set back to null.
         */
        private static MetricReporter metricReporterOverride;
        private final MetricReporter metricReporter;

        @VisibleForTesting
        public static void setOverride(final MetricReporter metricReporter) {
            metricReporterOverride = metricReporter;
        }

        MetricReporterHelper(final Context context) {
            metricReporter = MetricReporterProvider.getMetricReporter(context);
        }

        /** {@inheritDoc} */
        @Override
        public void record(final FireMetric fireMetric) throws MetricsValidationException {
            // When set, the override replaces the platform reporter entirely for recording.
            if (metricReporterOverride != null) {
                metricReporterOverride.record(fireMetric);
            } else {
                metricReporter.record(fireMetric);
            }
        }

        @Override
        public void setShouldLogMetrics(boolean shouldLogMetrics) {
            // Logging is toggled on the override only if it is DebuggableMetrics, and always on
            // the underlying reporter.
            if (metricReporterOverride instanceof DebuggableMetrics) {
                ((DebuggableMetrics) metricReporterOverride).setShouldLogMetrics(shouldLogMetrics);
            }
            metricReporter.setShouldLogMetrics(shouldLogMetrics);
        }
    }
}
