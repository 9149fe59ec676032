/*
 * Turns a JobId into a RetryArcusSyncJob and uses the id's reason to decide whether the job waits
 * before running. A NO_WIFI retry is built without a delay setting. An ARCUS_SYNC_FAILURE retry
 * gets the delay setting held by the factory. Any other reason is rejected with an exception.
 */
package com.amazon.firelauncher.reccardproducer.job;

import android.app.job.JobScheduler;
import android.content.Context;

import com.amazon.firecard.utility.JobSchedulerUtil;
import com.amazon.firelauncher.reccardproducer.arcus.RemoteConfiguration;
import com.amazon.firelauncher.reccardproducer.settings.OverridableLongSetting;
import com.amazon.firelauncher.reccardproducer.settings.SafeSetting;
import com.amazon.firelauncher.reccardproducer.settings.settings_store.ArcusSettingsStore;

import java.util.concurrent.TimeUnit;

/**
 * Creates {@link RetryArcusSyncJob}.
 */
public class RetryArcusSyncJobFactory implements JobFactory {
    /**
     * Passed as the default for the RETRY_ARCUS_SYNC_DELAY setting: one hour, that is 3,600,000
     * ms.
     */
    private static final long DEFAULT_RETRY_ARCUS_SYNC_DELAY_MS = TimeUnit.HOURS.toMillis(1);
    private final Context context;
    private final JobScheduler jobScheduler;
    private final SafeSetting<Long> retryFailureDelay;

    /**
     * Builds the delay setting from the RETRY_ARCUS_SYNC_DELAY key, read through an Arcus-backed
     * store over the given remote configuration, and gets the scheduler from the context.
     */
    public RetryArcusSyncJobFactory(Context context, RemoteConfiguration remoteConfiguration) {
        this(
                context,
                JobSchedulerUtil.getJobScheduler(context),
                new OverridableLongSetting(
                        "RETRY_ARCUS_SYNC_DELAY",
                        new ArcusSettingsStore(remoteConfiguration),
                        DEFAULT_RETRY_ARCUS_SYNC_DELAY_MS
                )
        );
    }

    public RetryArcusSyncJobFactory(Context context, JobScheduler jobScheduler, SafeSetting<Long> retryFailureDelay) {
        this.context = context;
        this.jobScheduler = jobScheduler;
        this.retryFailureDelay = retryFailureDelay;
    }

    @Override
    public Job getJob(JobId jobId, String jobExtra) {
        JobId.JobReason jobReason = jobId.getReason();
        RetryArcusSyncJob.Builder retryArcusSyncJobBuilder = new RetryArcusSyncJob.Builder(
                context,
                jobScheduler,
                jobReason,
                jobId.getDeckTypes()
        );
        // Reasons other than these two throw IllegalArgumentException, so a new reason needs its
        // own case here and in RetryArcusSyncJobService.
        switch (jobReason) {
            case NO_WIFI:
                return retryArcusSyncJobBuilder.build();
            case ARCUS_SYNC_FAILURE:
                return retryArcusSyncJobBuilder
                        // Remote setting on Arcus controls the delay for this job
                        .withDelay(retryFailureDelay)
                        .build();
            default:
                throw new IllegalArgumentException(String.format("Unexpected job reason %s", jobReason));
        }
    }
}
