package com.amazon.firelauncher.reccardproducer.job;

import android.content.Context;

/**
 * Wraps {@link Job} implementations which require a network connection.
 * Performs the following functions:
 *  - Returns a job which schedules any deferred jobs for {@code CHECK_NETWORK} actions
 *  - Returns jobs with reason {@code NO_WIFI} which are deferred until a network connection
 *      is established
 *  - Otherwise returns jobs from the input {@code base}
 */
final class NetworkDeferredJobFactory implements JobFactory {
    private final JobFactory base;
    private final NetworkDeferredJobStore.Factory storeFactory;
    private final NetworkDeferredJobHandler.Provider handlerProvider;

    /**
     * @param context Context used for the job store and handler
     * @param base Base job implementations returned for jobs which are not deferred
     */
    NetworkDeferredJobFactory(
        final Context context,
        final JobFactory base) {
        // The handler gets base, not this factory. Jobs scheduled after reconnecting therefore go
        // straight to their real factory instead of being deferred again.
        this(base,
                new NetworkDeferredJobStore.Default.Factory(context),
                new NetworkDeferredJobHandler.Default.Provider(context, base));
    }

    /**
     * @param base Job factory for jobs which are not deferred
     * @param storeFactory Used for storing and retrieving jobs
     * @param handlerProvider Provides handler for deferred jobs
     */
    NetworkDeferredJobFactory(
        final JobFactory base,
        final NetworkDeferredJobStore.Factory storeFactory,
        final NetworkDeferredJobHandler.Provider handlerProvider) {
        this.base = base;
        this.storeFactory = storeFactory;
        this.handlerProvider = handlerProvider;
    }

    public Job getJob(final JobId jobId, final String source) {
        // CHECK_NETWORK is tested first, so it is handled here whatever its reason.
        if (jobId.getAction() == JobId.JobAction.CHECK_NETWORK) {
            return new NetworkDeferredJobs.Check(storeFactory, handlerProvider);
        } else if (jobId.getReason() == JobId.JobReason.NO_WIFI) {
            // Any NO_WIFI job, whatever its action, is stored instead of scheduled. The handler
            // later schedules it through base with source "NO_WIFI".
            return new NetworkDeferredJobs.Defer(jobId, handlerProvider);
        } else {
            // Only this branch passes source on; Check and Defer ignore it.
            return base.getJob(jobId, source);
        }
    }
}
