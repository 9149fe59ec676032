/*
 * Turns PERIODIC_SYNC job ids into PeriodicSyncJob instances and picks the sync-rate setting per
 * reason. ARCUS_SYNC uses a remotely overridable interval that defaults to one day. REC_SYNC uses
 * the sync period of the single deck named in the id. Any other action or reason is rejected with
 * IllegalArgumentException.
 */
package com.amazon.firelauncher.reccardproducer.job;

import android.app.job.JobScheduler;
import android.content.Context;

import com.amazon.firecard.utility.JobSchedulerUtil;
import com.amazon.firelauncher.reccardproducer.arcus.RemoteConfiguration;
import com.amazon.firelauncher.reccardproducer.decks.LauncherRecommendationsDeckInfos;
import com.amazon.firelauncher.reccardproducer.settings.OverridableLongSetting;
import com.amazon.firelauncher.reccardproducer.settings.SafeSetting;
import com.amazon.firelauncher.reccardproducer.settings.settings_store.ArcusSettingsStore;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Factory class used to generate periodic jobs for scheduling through JobScheduler.
 */
final class PeriodicSyncJobFactory implements JobFactory {

    /**
     * One day is 86,400,000 ms; it is used when ARCUS_PERIODIC_SYNC_INTERVAL_MS is not overridden
     * in the remote store.
     */
    private static final long DEFAULT_ARCUS_SYNC_RATE_MS = TimeUnit.DAYS.toMillis(1);
    private final SafeSetting<Long> arcusSyncRate;

    private final Context context;
    private final JobScheduler jobScheduler;
    private final LauncherRecommendationsDeckInfos deckInfos;

    PeriodicSyncJobFactory(Context context, LauncherRecommendationsDeckInfos deckInfos, RemoteConfiguration remoteConfiguration) {
        // Wraps the remote configuration in an ArcusSettingsStore so the interval can be
        // overridden remotely while the default still applies.
        this(
            context,
            JobSchedulerUtil.getJobScheduler(context),
            deckInfos,
            new OverridableLongSetting(
                "ARCUS_PERIODIC_SYNC_INTERVAL_MS",
                new ArcusSettingsStore(remoteConfiguration),
                DEFAULT_ARCUS_SYNC_RATE_MS
            )
        );
    }

    /* package */ PeriodicSyncJobFactory(
        Context context,
        JobScheduler jobScheduler,
        LauncherRecommendationsDeckInfos deckInfos,
        SafeSetting<Long> arcusSyncRate
    ) {
        this.context = context;
        this.jobScheduler = jobScheduler;
        this.deckInfos = deckInfos;
        this.arcusSyncRate = arcusSyncRate;
    }

    @Override
    public Job getJob(JobId jobId, String trigger) {
        // This factory handles only PERIODIC_SYNC; ids for any other action throw.
        if (jobId.getAction() != JobId.JobAction.PERIODIC_SYNC) {
            throw new IllegalArgumentException(String.format("%s is not an expected job action", jobId.getAction()));
        }

        final JobId.JobReason jobReason = jobId.getReason();
        switch (jobReason) {
            case ARCUS_SYNC:
                // Passing a null deck makes PeriodicSyncJob derive an id with an empty deck list
                // for this reason.
                return new PeriodicSyncJob(context, jobScheduler, jobReason, null, arcusSyncRate);
            case REC_SYNC:
                LauncherRecommendationsDeckInfos.DeckType[] deckTypes = jobId.getDeckTypes();
                // A REC_SYNC id must name exactly one deck; an id with zero decks or with two
                // decks throws here.
                if (deckTypes.length != 1) {
                    throw new IllegalArgumentException(
                            String.format("Periodic sync for %s should only have 1 deck type, found %s", jobReason, Arrays.toString(deckTypes)));
                }
                LauncherRecommendationsDeckInfos.DeckType deckType = deckTypes[0];
                // The deck's SafeSetting itself is handed over, so its value is read only when
                // schedule() runs.
                SafeSetting<Long> deckSyncRate = deckInfos.getDeckInfo(deckType).getSyncPeriod();
                // PeriodicSyncJob re-derives its JobId from the reason and deck through JobIds
                // instead of reusing the incoming jobId.
                return new PeriodicSyncJob(context, jobScheduler, jobReason, deckType, deckSyncRate);
            default:
                throw new IllegalArgumentException(String.format("Unexpected job reason %s", jobReason));
        }
    }
}
