/*
 * Describes a one-time refresh of one or more recommendation decks, created through its Builder.
 * BaseJob builds the JobInfo, and this class adds its constraints: an optional idle-device
 * requirement, a minimum latency taken from the delay setting, and an unmetered network. When a
 * trigger is present, it is added to the job extras under REC_QUERY_TRIGGER.
 */
package com.amazon.firelauncher.reccardproducer.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.PersistableBundle;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.reccardproducer.decks.LauncherRecommendationsDeckInfos;
import com.amazon.firelauncher.reccardproducer.settings.SafeSetting;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;

/**
 * Job for refreshing one or more recommendation decks.
 */
final class RecommendationRefreshJob extends BaseJob {
    private static final String TAG = FireLog.getTag(RecommendationRefreshJob.class);

    private final SafeSetting<Long> delay;
    private final String underlyingTrigger;
    private final boolean requiresIdleDevice;

    /**
     * Derives the JobId from REFRESH_RECS, the builder's reason and its deck types; the idle flag,
     * delay and trigger come from whatever was set on the builder.
     */
    private RecommendationRefreshJob(Builder builder) {
        this(
                builder.context,
                builder.jobScheduler,
                builder.underlyingTrigger,
                builder.idleDevice,
                JobIds.getInstance().getJobId(JobId.JobAction.REFRESH_RECS, builder.jobReason, builder.deckTypes),
                builder.delay,
                MetricReporterProvider.getMetricReporter(builder.context)
        );
    }

    /* package */ RecommendationRefreshJob(
        Context context,
        JobScheduler jobScheduler,
        String underlyingTrigger, boolean requiresIdleDevice,
        JobId jobId,
        SafeSetting<Long> delay,
        MetricReporter metricReporter
    ) {
        super(context, jobId, jobScheduler, metricReporter, TAG, RecommendationRefreshJobService.class);
        this.underlyingTrigger = underlyingTrigger;
        this.requiresIdleDevice = requiresIdleDevice;
        this.delay = delay;
    }

    @Override
    JobInfo.Builder addConstraints(JobInfo.Builder jobInfoBuilder) {
        // A null delay gives a latency of 0, so the job can run as soon as its other constraints
        // are met. A non-null delay is read at build time; for example, the default upsell delay
        // gives 600,000 ms.
        return jobInfoBuilder
                .setRequiresDeviceIdle(requiresIdleDevice)
                .setMinimumLatency(delay == null ? 0 : delay.value())
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
    }

    @Override
    protected PersistableBundle getJobInfoExtras() {
        // Starts from BaseJob's extras and adds the trigger only when one was supplied; otherwise
        // the key is absent.
        final PersistableBundle extras = super.getJobInfoExtras();

        if (underlyingTrigger != null) {
            extras.putString("REC_QUERY_TRIGGER", underlyingTrigger);
        }

        return extras;
    }

    /**
     * Building a RecommendationRefreshJob
     * @see RecommendationRefreshJob
     */
    /* package */ static final class Builder extends BaseJob.Builder {

        /**
         * @param context The application context.
         * @param jobScheduler The JobScheduler used to schedule and subsequently cancel this job.
         * @param jobReason The reason for the creation of this job.
         * @param deckTypes The DeckType(s) to be refreshed when this job is executed.
         */
        Builder(Context context, JobScheduler jobScheduler, JobId.JobReason jobReason,
                LauncherRecommendationsDeckInfos.DeckType... deckTypes) {
            super(context, jobScheduler, jobReason, deckTypes);
            // The check runs after the base Builder has received the arguments, so an empty deck
            // list still throws before build() can be called.
            if (deckTypes.length == 0) {
                throw new IllegalArgumentException("At least one deck type must be provided");
            }
        }

        @Override
        RecommendationRefreshJob build() {
            return new RecommendationRefreshJob(this);
        }
    }
}
