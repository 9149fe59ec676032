/*
 * Reacts to the outcome of an Arcus configuration sync for one config. A successful sync, whether
 * modified or not, clears a persisted retry counter. A failure either bumps that counter and
 * schedules a RETRY_ARCUS_SYNC job, or, once the tracker reports its retry limit, resets the
 * counter and schedules nothing. The counter lives in the ARCUS_PREFS shared preferences under a
 * key derived from the config's readable id, so it outlives any single callback instance. Each
 * outcome is also reported as an ARCUS_SYNC event metric built by getArcusSyncEventMetric.
 */
package com.amazon.firelauncher.reccardproducer.arcus;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.reccardproducer.decks.LauncherRecommendationsDeckInfos;
import com.amazon.firelauncher.reccardproducer.job.JobFactory;
import com.amazon.firelauncher.reccardproducer.job.JobId;
import com.amazon.firelauncher.reccardproducer.job.JobIds;
import com.amazon.firelauncher.reccardproducer.settings.keys.SuffixKey;
import com.amazon.firelauncher.reccardproducer.settings.keys.appconfigs.ConfigId;
import com.amazon.firelauncher.reccardproducer.utils.Metrics;
import com.amazon.firelauncher.reccardproducer.utils.RetryTracker;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback;

/**
 * Callback to log Arcus sync responses and schedule a retry job when a sync fails.
 */
public final class ArcusSyncCallback implements ConfigurationSyncCallback {
    public static final String ARCUS_PREFS = "com.amazon.firelauncher.reccardproducer.arcus.ARCUS_SHARED_PREFS";
    /**
     * Combined with each config's readable id by SuffixKey to form the counter key, so different
     * configs keep separate retry counts.
     */
    public static final String RETRY_COUNT_SUFFIX = "_RETRY_COUNT";
    private static final String TAG = FireLog.getTag(ArcusSyncCallback.class);

    private final MetricReporter metricReporter;
    private final String configReadableId;
    private final JobFactory jobFactory;
    private final RetryTracker retryTracker;

    public ArcusSyncCallback(final Context context, final ConfigId config, final JobFactory jobFactory) {
        // Builds the tracker from the Context: the counter is stored in ARCUS_PREFS under the
        // config-specific key, and 3 is passed to RetryTracker alongside the prefs name and key.
        this(config, new RetryTracker(context, ARCUS_PREFS,
                        new SuffixKey(config.readableId(), RETRY_COUNT_SUFFIX).value(),
                        3),
                jobFactory,
                MetricReporterProvider.getMetricReporter(context));
    }

    /**
     * Takes the tracker and reporter ready-made instead of building them from a Context; only the
     * config's readable id is kept from the ConfigId.
     */
    public ArcusSyncCallback(final ConfigId config, final RetryTracker retryTracker, final JobFactory jobFactory,
                             final MetricReporter metricReporter) {
        this.configReadableId = config.readableId();
        this.retryTracker = retryTracker;
        this.jobFactory = jobFactory;
        this.metricReporter = metricReporter;
    }

    @Override
    public void onConfigurationModified(final Configuration configuration) {
        // The metric is recorded only inside this log-level check, so when INFO logging is off for
        // TAG no CONFIG_MODIFIED metric is sent either.
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            Metrics.recordMetric(metricReporter, getArcusSyncEventMetric("CONFIG_MODIFIED", configReadableId), TAG);
            FireLog.i(TAG, String.format("Sync performed for Arcus configuration %s, settings were modified", configReadableId));
        }

        // A completed sync ends any failure streak, so the next failure is counted as the first of
        // a new streak.
        retryTracker.resetCount();
    }

    @Override
    public void onConfigurationUnmodified(final Configuration configuration) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            Metrics.recordMetric(metricReporter, getArcusSyncEventMetric("CONFIG_UNMODIFIED", configReadableId), TAG);
            FireLog.i(TAG, String.format("Sync performed for Arcus configuration %s, settings were unmodified", configReadableId));
        }

        retryTracker.resetCount();
    }

    @Override
    public void onFailure(final Exception e) {
        // As in the success paths, the FAILED metric is sent only when ERROR logging is enabled
        // for TAG.
        if (FireLog.isLoggable(TAG, Log.ERROR)) {
            Metrics.recordMetric(metricReporter, getArcusSyncEventMetric("FAILED", configReadableId), TAG);
            FireLog.e(TAG, String.format("Unable to sync settings for Arcus configuration %s", configReadableId), e);
        }

        // When the tracker reports its limit, the count is reset and no job is scheduled, leaving
        // the next attempt to the regular sync schedule. Otherwise the count is incremented before
        // the retry job is scheduled.
        if (retryTracker.attemptedMaxRetries()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                Metrics.recordMetric(metricReporter, getArcusSyncEventMetric("FAILED_WITH_MAX_RETRY", configReadableId), TAG);
                FireLog.i(TAG, "Exceeded the maximum number of retries, waiting for regular threshold");
            }

            retryTracker.resetCount();
        } else {
            retryTracker.incrementRetries();

            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Arcus sync failed scheduling job to retry again in 1 hour");
            }

            // The job id comes from JobIds for the RETRY_ARCUS_SYNC action and the
            // ARCUS_SYNC_FAILURE reason, with an empty deck-type array because the retry is not
            // tied to any deck.
            jobFactory.getJob(JobIds.getInstance().getJobId(JobId.JobAction.RETRY_ARCUS_SYNC,
                    JobId.JobReason.ARCUS_SYNC_FAILURE, new LauncherRecommendationsDeckInfos.DeckType[0]),
                    "ARCUS_SYNC_FAILURE").schedule();
        }
    }

    @Override
    public void onThrottle(final long timeLeft) {
        // Unlike the other outcomes, the THROTTLED metric is recorded regardless of log level, and
        // the retry counter is left untouched.
        Metrics.recordMetric(metricReporter, getArcusSyncEventMetric("THROTTLED", configReadableId), TAG);
        if (FireLog.isLoggable(TAG, Log.ERROR)) {
            FireLog.e(TAG, "Sync was throttled for Arcus configuration " + configReadableId);
        }
    }

    /**
     * Builds a RecsProducer/ARCUS_SYNC event whose target is the registry name and whose status is
     * the outcome. For example, ("FAILED", configReadableId) is used for a failed sync.
     */
    public static EventMetric getArcusSyncEventMetric(final String status, final String registryName) {
        return new EventMetric("RecsProducer", "ARCUS_SYNC")
                .addTarget(registryName)
                .addStatus(status);
    }
}
