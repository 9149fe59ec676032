/*
 * Schedules a card push job that CardPushJobService handles, with device idle as its only
 * constraint.
 */
package com.amazon.firelauncher.reccardproducer.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.reccardproducer.decks.LauncherRecommendationsDeckInfos;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;

/**
 * Schedules a card push job.
 * This job is scheduled to execute when the device is idle.
 */
final class CardPushJob extends BaseJob {

    private static final String TAG = FireLog.getTag(CardPushJob.class);

    CardPushJob(Context context, JobScheduler jobScheduler, JobId.JobReason jobReason, LauncherRecommendationsDeckInfos.DeckType... deckTypes) {
        // The JobId is derived from the CARD_PUSH action together with the given reason and deck
        // types, and the metric reporter is looked up from the context.
        this(context, jobScheduler, JobIds.getInstance().getJobId(JobId.JobAction.CARD_PUSH, jobReason, deckTypes),
                MetricReporterProvider.getMetricReporter(context));
    }

    /**
     * Takes an already built JobId and MetricReporter, so callers can supply both directly.
     */
    CardPushJob(Context context, JobScheduler jobScheduler, JobId jobId, MetricReporter metricReporter) {
        super(context, jobId, jobScheduler, metricReporter, TAG, CardPushJobService.class);
    }

    @Override
    JobInfo.Builder addConstraints(JobInfo.Builder jobInfoBuilder) {
        // With this constraint the scheduler waits until the device is idle before it starts the
        // job.
        return jobInfoBuilder.setRequiresDeviceIdle(true);
    }
}
