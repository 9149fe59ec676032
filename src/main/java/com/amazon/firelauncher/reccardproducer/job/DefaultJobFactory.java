/*
 * Builds the job factory chain and routes each JobId to a per-action factory. create wraps this
 * dispatcher in NetworkDeferredJobFactory, which answers CHECK_NETWORK and NO_WIFI ids itself and
 * passes the rest down here; the deferred-job handler later calls the same dispatcher directly
 * once the network returns.
 */
package com.amazon.firelauncher.reccardproducer.job;

import android.content.Context;

import com.amazon.firelauncher.reccardproducer.arcus.RemoteConfiguration;
import com.amazon.firelauncher.reccardproducer.decks.LauncherRecommendationsDeckInfos;

/**
 * Builds supported jobs.
 */
public final class DefaultJobFactory implements JobFactory {
    /**
     * Builds a {@link JobFactory} which supports all jobs.
     *
     * @param context               Context used for scheduling
     * @param recommendationDeckInfos Decks used by the periodic sync jobs
     * @param remoteConfiguration   Remote configuration passed to the job factories
     * @return Factory which builds supported jobs.
     */
    public static JobFactory create(
            final Context context,
            final LauncherRecommendationsDeckInfos recommendationDeckInfos,
            final RemoteConfiguration remoteConfiguration) {
        // The inner dispatcher is handed to the network wrapper as its base, so deferred NO_WIFI
        // jobs are later rebuilt here rather than deferred again; the handler rejects a
        // NetworkDeferredJobFactory to prevent that loop.
        return new NetworkDeferredJobFactory(context, new DefaultJobFactory(
                new PeriodicSyncJobFactory(context,
                        recommendationDeckInfos,
                        remoteConfiguration),
                new RecommendationRefreshJobFactory(context,
                        remoteConfiguration),
                new CardPushJobFactory(context),
                new RetryArcusSyncJobFactory(context, remoteConfiguration)));
    }

    private final JobFactory periodicSyncJobFactory;
    private final JobFactory recRefreshJobFactory;
    private final JobFactory cardPushJobFactory;
    private final JobFactory retryArcusSyncJobFactory;

    DefaultJobFactory(
            final JobFactory periodicSyncJobFactory,
            final JobFactory recRefreshJobFactory,
            final JobFactory cardPushJobFactory,
            final JobFactory retryArcusSyncJobFactory) {
        this.periodicSyncJobFactory = periodicSyncJobFactory;
        this.recRefreshJobFactory = recRefreshJobFactory;
        this.cardPushJobFactory = cardPushJobFactory;
        this.retryArcusSyncJobFactory = retryArcusSyncJobFactory;
    }

    @Override
    public Job getJob(final JobId jobId, final String source) {
        // Only the action selects the factory; reason and source pass through unchanged, so for
        // example REFRESH_RECS with NO_WIFI, replayed by the handler, reaches
        // recRefreshJobFactory.
        JobId.JobAction action = jobId.getAction();
        switch (action) {
            case PERIODIC_SYNC:
                return periodicSyncJobFactory.getJob(jobId, source);
            case REFRESH_RECS:
                return recRefreshJobFactory.getJob(jobId, source);
            case CARD_PUSH:
                return cardPushJobFactory.getJob(jobId, source);
            case RETRY_ARCUS_SYNC:
                return retryArcusSyncJobFactory.getJob(jobId, source);
            default:
                // CHECK_NETWORK has no case here and throws if it reaches this dispatcher without
                // the network wrapper in front.
                throw new IllegalArgumentException(String.format("Unexpected action %s", action));
        }
    }
}
