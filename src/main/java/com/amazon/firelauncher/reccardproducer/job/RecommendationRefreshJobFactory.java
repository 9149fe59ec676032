/*
 * Turns REFRESH_RECS job ids into RecommendationRefreshJob instances and sets the delay and
 * trigger per reason. UPSELL_TAPPED and REC_SYNC_FAILURE read their delays from settings that an
 * ArcusSettingsStore can override. The defaults are ten minutes and one hour.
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
 * Factory class used to generate RecommendationRefreshJob jobs for scheduling through JobScheduler.
 */
final class RecommendationRefreshJobFactory implements JobFactory {
    /*
     * The default refresh delay after the upsell card is tapped.
     */
    private static final long DEFAULT_UPSELL_TAPPED_REFRESH_DELAY_MS = TimeUnit.MINUTES.toMillis(10);

    /*
     * The default delay of retrying after an unsuccessful sync attempt.
     */
    private static final long DEFAULT_RETRY_FAILURE_REFRESH_DELAY_MS = TimeUnit.HOURS.toMillis(1);

    private final Context context;
    private final JobScheduler jobScheduler;
    private final SafeSetting<Long> upsellTappedDelay;
    private final SafeSetting<Long> retryFailureDelay;

    /*
     * Use the Arcus Setting if provided, otherwise use default.
     */
    RecommendationRefreshJobFactory(Context context, RemoteConfiguration remoteConfiguration) {
        // Each delay gets its own ArcusSettingsStore over the same remote configuration, keyed by
        // the setting name shown, with the default constant as fallback.
        this(
                context,
                JobSchedulerUtil.getJobScheduler(context),
                new OverridableLongSetting(
                        "UPELL_TAPPED_REFRESH_DELAY",
                        new ArcusSettingsStore(remoteConfiguration),
                        DEFAULT_UPSELL_TAPPED_REFRESH_DELAY_MS
                ),
                new OverridableLongSetting(
                        "RETRY_FAILURE_REFRESH_DELAY",
                        new ArcusSettingsStore(remoteConfiguration),
                        DEFAULT_RETRY_FAILURE_REFRESH_DELAY_MS
                )
        );
    }

    /* package */ RecommendationRefreshJobFactory(
        Context context,
        JobScheduler jobScheduler,
        SafeSetting<Long> upsellTappedDelay,
        SafeSetting<Long> retryFailureDelay
    ) {
        this.context = context;
        this.jobScheduler = jobScheduler;
        this.upsellTappedDelay = upsellTappedDelay;
        this.retryFailureDelay = retryFailureDelay;
    }

    @Override
    public Job getJob(JobId jobId, String trigger) {
        // This factory handles only REFRESH_RECS; ids for any other action throw.
        if (jobId.getAction() != JobId.JobAction.REFRESH_RECS) {
            throw new IllegalArgumentException(String.format("%s is not an expected job action", jobId.getAction()));
        }

        final JobId.JobReason jobReason = jobId.getReason();
        // The Builder throws for an id with no deck types, before the reason is even checked.
        RecommendationRefreshJob.Builder builder = new RecommendationRefreshJob.Builder(context, jobScheduler, jobReason, jobId.getDeckTypes());

        switch (jobReason) {
            case UPSELL_TAPPED:
                // UPSELL_TAPPED waits for the upsell delay (600,000 ms by default), explicitly
                // does not require an idle device, and records no trigger.
                builder.withDelay(upsellTappedDelay).requiresIdleDevice(false);
                break;
            // NO_WIFI sets no delay, so its minimum latency is 0, and it passes the caller's
            // trigger on into the job extras.
            case NO_WIFI:
                // The NO_WIFI job runs once an unmetered network is available
                builder.withUnderlyingTrigger(trigger);
                break;
            case REC_SYNC_FAILURE:
                // REC_SYNC_FAILURE retries after the failure delay (3,600,000 ms by default) and
                // also keeps the caller's trigger.
                builder.withDelay(retryFailureDelay).withUnderlyingTrigger(trigger);
                break;
            default:
                // Every other reason, including the periodic ones, is rejected.
                throw new IllegalArgumentException(String.format("Unexpected job reason %s", jobReason));
        }
        return builder.build();
    }
}
