/*
 * Holds the single registry that maps numeric job ids to JobId values made of action, reason and
 * deck types, and forwards intent work through it. The private constructor gives the base space a
 * factory for building JobId objects, then registers each entry; NetworkDeferredJobStore persists
 * ids from getId and rebuilds them through getJobId, so the table must stay stable across runs.
 */
package com.amazon.firelauncher.reccardproducer.job;

import android.content.Context;
import android.content.Intent;

import com.amazon.firecard.utility.job.JobSpace;
import com.amazon.firelauncher.reccardproducer.ProducerService;
import com.amazon.firelauncher.reccardproducer.decks.LauncherRecommendationsDeckInfos;

import java.util.Set;

/**
 * Manages jobs for Launcher
 */
public final class JobIds extends JobSpace<JobId, JobId.JobAction, JobId.JobReason, LauncherRecommendationsDeckInfos.DeckType> {

    /**
     * Built eagerly when the class loads, so every caller sees the same fully registered table.
     */
    private static final JobIds INSTANCE = new JobIds();

    public static JobIds getInstance() {
        return INSTANCE;
    }

    /**
     * Routes intent work to the shared registry's job-intent-service queue.
     */
    public static void enqueueWork(final Context context, final Intent work) {
        getInstance().enqueueJobIntentServiceWork(context, work);
    }

    private JobIds() {
        super(
                (short)0,
                new JobSpace.JobIdFactory<JobId, JobId.JobAction, JobId.JobReason, LauncherRecommendationsDeckInfos.DeckType>() {
            @Override
            public JobId create(
                    final int id,
                    final JobId.JobAction action,
                    final JobId.JobReason reason,
                    final Set<LauncherRecommendationsDeckInfos.DeckType> deckTypes) {
                // Lets the base space create this subclass, whose constructor also copies the deck
                // set into the array CardPushJobService reads.
                return new JobId(id, action, reason, deckTypes);
            }
        });

        // Entries without a deck type, like this one and the retry and network-check entries,
        // yield an empty deck array. Ids are not contiguous; renumbering an entry can make ids
        // already saved in the deferred-job file resolve to another job or fail, and load logs and
        // skips ones it cannot resolve.
        registerJob((short)0, JobId.JobAction.PERIODIC_SYNC, JobId.JobReason.ARCUS_SYNC);
        registerJob((short)1, JobId.JobAction.PERIODIC_SYNC, JobId.JobReason.REC_SYNC, LauncherRecommendationsDeckInfos.DeckType.CONTENT_CHANNELS);
        registerJob((short)3, JobId.JobAction.CARD_PUSH, JobId.JobReason.DEVICE_IDLE_REQUIRED, LauncherRecommendationsDeckInfos.DeckType.CONTENT_CHANNELS);
        registerJob((short)7, JobId.JobAction.REFRESH_RECS, JobId.JobReason.UPSELL_TAPPED, LauncherRecommendationsDeckInfos.DeckType.CONTENT_CHANNELS);
        registerJob((short)8, JobId.JobAction.REFRESH_RECS, JobId.JobReason.NO_WIFI, LauncherRecommendationsDeckInfos.DeckType.CONTENT_CHANNELS);
        registerJob((short)10, JobId.JobAction.REFRESH_RECS, JobId.JobReason.REC_SYNC_FAILURE, LauncherRecommendationsDeckInfos.DeckType.CONTENT_CHANNELS);
        registerJob((short)12, JobId.JobAction.RETRY_ARCUS_SYNC, JobId.JobReason.ARCUS_SYNC_FAILURE);
        registerJob((short)13, JobId.JobAction.RETRY_ARCUS_SYNC, JobId.JobReason.NO_WIFI);
        registerJob((short)14, JobId.JobAction.CHECK_NETWORK, JobId.JobReason.STARTUP);
        // Unlike the other entries, this id is bound to a service class rather than an action and
        // reason.
        registerJob((short)15, ProducerService.class);
        // Each deck repeats the same action and reason pattern under its own ids, e.g.
        // PERIODIC_SYNC with REC_SYNC is 1 for CONTENT_CHANNELS, 16 for EMPTY_LIBRARY and 26 for
        // UP_NEXT.
        registerJob((short)16, JobId.JobAction.PERIODIC_SYNC, JobId.JobReason.REC_SYNC, LauncherRecommendationsDeckInfos.DeckType.EMPTY_LIBRARY);
        registerJob((short)18, JobId.JobAction.CARD_PUSH, JobId.JobReason.DEVICE_IDLE_REQUIRED, LauncherRecommendationsDeckInfos.DeckType.EMPTY_LIBRARY);
        registerJob((short)20, JobId.JobAction.REFRESH_RECS, JobId.JobReason.NO_WIFI, LauncherRecommendationsDeckInfos.DeckType.EMPTY_LIBRARY);
        registerJob((short)22, JobId.JobAction.REFRESH_RECS, JobId.JobReason.REC_SYNC_FAILURE, LauncherRecommendationsDeckInfos.DeckType.EMPTY_LIBRARY);
        registerJob((short)25, JobId.JobAction.REFRESH_RECS, JobId.JobReason.UPSELL_TAPPED, LauncherRecommendationsDeckInfos.DeckType.EMPTY_LIBRARY);
        registerJob((short)26, JobId.JobAction.PERIODIC_SYNC, JobId.JobReason.REC_SYNC, LauncherRecommendationsDeckInfos.DeckType.UP_NEXT);
        registerJob((short)27, JobId.JobAction.CARD_PUSH, JobId.JobReason.DEVICE_IDLE_REQUIRED, LauncherRecommendationsDeckInfos.DeckType.UP_NEXT);
        registerJob((short)28, JobId.JobAction.REFRESH_RECS, JobId.JobReason.NO_WIFI, LauncherRecommendationsDeckInfos.DeckType.UP_NEXT);
        registerJob((short)29, JobId.JobAction.REFRESH_RECS, JobId.JobReason.REC_SYNC_FAILURE, LauncherRecommendationsDeckInfos.DeckType.UP_NEXT);
        registerJob((short)30, JobId.JobAction.REFRESH_RECS, JobId.JobReason.UPSELL_TAPPED, LauncherRecommendationsDeckInfos.DeckType.UP_NEXT);
    }
}
