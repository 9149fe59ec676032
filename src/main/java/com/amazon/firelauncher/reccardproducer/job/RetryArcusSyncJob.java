/*
 * Describes the job that retries the Arcus remote settings sync, run by RetryArcusSyncJobService.
 * The nested Builder collects the context, scheduler, reason and deck types. Its build() then asks
 * the JobIds singleton for the id that matches the RETRY_ARCUS_SYNC action and that reason. When
 * the job is scheduled, addConstraints adds a minimum delay and requires an unmetered network.
 */
package com.amazon.firelauncher.reccardproducer.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.reccardproducer.decks.LauncherRecommendationsDeckInfos;
import com.amazon.firelauncher.reccardproducer.settings.SafeSetting;
import com.amazon.firemetrics.MetricReporterProvider;

public class RetryArcusSyncJob extends BaseJob {
    private static final String TAG = FireLog.getTag(RetryArcusSyncJob.class);
    private final SafeSetting<Long> delay;

    private RetryArcusSyncJob(Builder builder, JobId jobId) {
        this(builder.context, jobId, builder.delay, builder.jobScheduler);
    }

    RetryArcusSyncJob(Context context, JobId jobId, SafeSetting<Long> delay, JobScheduler jobScheduler) {
        super(
                context,
                jobId,
                jobScheduler,
                MetricReporterProvider.getMetricReporter(context),
                TAG,
                RetryArcusSyncJobService.class
        );
        this.delay = delay;
    }

    @Override
    JobInfo.Builder addConstraints(JobInfo.Builder jobInfo) {
        // A null delay setting gives zero latency, so the job may run as soon as an unmetered
        // network is available. For an Arcus sync failure, the factory's default gives 3,600,000
        // ms (one hour).
        final long delayValue = delay == null ? 0 : delay.value();
        return jobInfo
                .setMinimumLatency(delayValue)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
    }

    static final class Builder extends BaseJob.Builder {

        Builder(Context context, JobScheduler jobScheduler, JobId.JobReason reason,
                                LauncherRecommendationsDeckInfos.DeckType... deckTypes) {
            super(context, jobScheduler, reason, deckTypes);
        }

        @Override
        RetryArcusSyncJob build() {
            return new RetryArcusSyncJob(this, JobIds.getInstance().getJobId(
                    JobId.JobAction.RETRY_ARCUS_SYNC,
                    jobReason
            ));
        }
    }
}
