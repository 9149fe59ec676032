package com.amazon.firelauncher.reccardproducer.job;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;

/**
 * Jobs which require a network connection to run.
 */
final class NetworkDeferredJobs {
    private static final String TAG = FireLog.getTag(NetworkDeferredJobs.class);

    private NetworkDeferredJobs() {
    }

    /** Defers a job until a network connection is established. */
    static final class Defer extends Base {
        private final JobId jobId;

        /**
         * @param jobId Job to be scheduled
         * @param handlerProvider Provides handler for storing jobs
         */
        Defer(final JobId jobId, final NetworkDeferredJobHandler.Provider handlerProvider) {
            super(handlerProvider);
            this.jobId = jobId;
        }

        /**
         * Adds the job referenced in the constructor to be scheduled when a network connection
         * is established.
         * @return Always true
         */
        @Override
        public boolean schedule() {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format(
                        "Attempting to schedule job %s when network connection is gained", jobId));
            }

            // addJob only posts the work to the handler thread. True means the job was queued for
            // storing, not that it was saved or scheduled.
            handlerProvider.get().addJob(jobId);
            return true;
        }

        @Override
        public void cancel() {
            // A deferred job cannot be cancelled through this wrapper.
            throw new UnsupportedOperationException();
        }
    }

    /** Checks for jobs scheduled without a network connection */
    static final class Check extends Base {
        private final NetworkDeferredJobStore.Factory storeFactory;

        /**
         * @param storeFactory Job store factory
         * @param handlerProvider Provides job handler thread
         */
        Check(final NetworkDeferredJobStore.Factory storeFactory, final NetworkDeferredJobHandler.Provider handlerProvider) {
            super(handlerProvider);
            this.storeFactory = storeFactory;
        }

        @Override
        public boolean schedule() {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Checking for deferred jobs");
            }

            // Loads the store on the caller's thread only to test emptiness. When it is empty,
            // scheduleJobs is not called and no receiver is registered.
            if (!storeFactory.load().isEmpty()) {
                // Called directly on the calling thread, not posted to the handler.
                handlerProvider.get().scheduleJobs();
                return true;
            } else {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "No deferred jobs to schedule");
                }

                return false;
            }
        }

        @Override
        public void cancel() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Defers and checks for deferred jobs stored in a {@link NetworkDeferredJobStore}.
     */
    private static abstract class Base implements Job {
        /** Provides job handler */
        protected final NetworkDeferredJobHandler.Provider handlerProvider;

        /**
         * @param handlerProvider Provides job handler
         */
        Base(final NetworkDeferredJobHandler.Provider handlerProvider) {
            this.handlerProvider = handlerProvider;
        }
    }
}
