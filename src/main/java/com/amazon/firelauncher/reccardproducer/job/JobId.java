package com.amazon.firelauncher.reccardproducer.job;

import com.amazon.firelauncher.reccardproducer.decks.LauncherRecommendationsDeckInfos;

import java.util.Set;

/**
 * Also keeps the deck types as an array, which CardPushJobService reads through getDeckTypes().
 */
public class JobId extends com.amazon.firecard.utility.job.JobId<JobId.JobAction, JobId.JobReason, LauncherRecommendationsDeckInfos.DeckType> {
    public enum JobAction {
        PERIODIC_SYNC,
        CARD_PUSH,
        REFRESH_RECS,
        RETRY_ARCUS_SYNC,
        CHECK_NETWORK,
    }

    public enum JobReason {
        ARCUS_SYNC,
        REC_SYNC,
        DEVICE_IDLE_REQUIRED,
        UPSELL_TAPPED,
        NO_WIFI,
        ARCUS_SYNC_FAILURE,
        REC_SYNC_FAILURE,
        /** Initial trigger for job check on startup */
        STARTUP,
    }

    private final LauncherRecommendationsDeckInfos.DeckType[] deckTypes;

    /**
     * Creates an instance of {@link JobId}.
     *
     * @param id job ID
     * @param action job action
     * @param reason job reason
     * @param deckTypes deck types associated with this job
     */
    public JobId(
            int id,
            JobAction action,
            JobReason reason,
            Set<LauncherRecommendationsDeckInfos.DeckType> deckTypes) {
        super(id, action, reason, deckTypes);

        // deckTypes must not be null. The array is taken once here, so later changes to the passed
        // set are not seen. An empty set gives an empty array, as for the ARCUS retry jobs.
        this.deckTypes = deckTypes.toArray(new LauncherRecommendationsDeckInfos.DeckType[deckTypes.size()]);
    }

    /**
     * @return the deck types associated with this job
     */
    public LauncherRecommendationsDeckInfos.DeckType[] getDeckTypes() {
        // This returns the internal array itself, so a caller that writes into it changes this
        // JobId's deck types.
        return deckTypes;
    }
}
