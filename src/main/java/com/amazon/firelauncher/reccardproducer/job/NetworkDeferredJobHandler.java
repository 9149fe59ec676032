package com.amazon.firelauncher.reccardproducer.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

/**
 * Handles scheduling of jobs when a network connection is established.
 * {@link #scheduleJobs()} is invoked when network connectivity is established.
 */
interface NetworkDeferredJobHandler {
    /**
     * Adds job to be scheduled when network connection is established.
     * @param jobId Job to be scheduled.
     */
    void addJob(JobId jobId);

    /**
     * Schedules any jobs which could not be scheduled previously due to a lack of network
     * connectivity.  Must be invoked on the background thread running this handler.
     */
    void scheduleJobs();

    /**
     * Default implementation.
     */
    final class Default implements NetworkDeferredJobHandler {
        private static final String TAG = FireLog.getTag(NetworkDeferredJobHandler.class);
        /**
         * One instance per process. The context and job factory from the first getInstance call
         * are kept, and arguments on later calls are ignored.
         */
        private static NetworkDeferredJobHandler instance;

        /**
         * Creates or retrieves the current singleton instance.
         * @param context Used for registering connectivity changed broadcast receiver
         * @param jobFactory Used for getting deferred jobs when network connection is established
         * @return Singleton instance of NetworkDeferredJobHandler
         */
        private static NetworkDeferredJobHandler getInstance(final Context context, final JobFactory jobFactory) {
            if (instance == null) {
                // A dedicated background thread for the receiver and for job store access. It is
                // started once and never stopped here.
                final HandlerThread handlerThread = new HandlerThread("network_deferred_job_handler", Process.THREAD_PRIORITY_BACKGROUND);
                handlerThread.start();

                instance = new NetworkDeferredJobHandler.Default(
                        context,
                        new Handler(handlerThread.getLooper()),
                        jobFactory,
                        new NetworkConnection.Default(context),
                        new NetworkDeferredJobStore.Default.Factory(context));
            }

            return instance;
        }

        private final Context context;
        private final Handler handler;
        private final JobFactory jobFactory;
        private final NetworkConnection networkConnection;
        private final NetworkDeferredJobStore.Factory storeFactory;
        /**
         * This flag has no synchronization, so it must only be read and written on the handler
         * thread.
         */
        private boolean isReceiverRegistered = false;

        /**
         * Handles jobs at the earliest opportunity when network connection is established.
         *
         * @param context Used for registering broadcast receivers
         * @param handler Handler used for running broadcast receiver and job store on
         * @param jobFactory Job factory used for producing the appropriate
         *                                        {@link Job} from the {@link JobId}
         * @param networkConnection Network connectivity implementation
         * @param storeFactory Used for instantiating deferred jobs
         */
        Default(
                final Context context,
                final Handler handler,
                final JobFactory jobFactory,
                final NetworkConnection networkConnection,
                final NetworkDeferredJobStore.Factory storeFactory) {
            this.context = context;
            this.handler = handler;
            this.jobFactory = jobFactory;
            this.networkConnection = networkConnection;
            this.storeFactory = storeFactory;

            // A NetworkDeferredJobFactory would turn each stored NO_WIFI job back into a Defer.
            // The job would be re-stored on every reconnect instead of being scheduled.
            if (jobFactory instanceof NetworkDeferredJobFactory) {
                throw new IllegalArgumentException("Must use base JobFactory to prevent looping");
            }
        }

        @Override
        public void addJob(final JobId jobId) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG,
                        "Adding job to be run when network is regained: " + jobId);
            }

            // The load, add and save run on the handler thread so they do not interleave with
            // scheduleJobs' load, clear and save of the same file when it runs there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final NetworkDeferredJobStore jobStore = storeFactory.load();
                    // Duplicates are ignored and return before registering. After a process
                    // restart, a job already in the file gets the receiver only from a later
                    // scheduleJobs call.
                    if (!jobStore.contains(jobId)) {
                        jobStore.add(jobId);
                        jobStore.save();
                    } else {
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, "Job already pending");
                        }

                        return;
                    }

                    registerReceiverIfNeeded();
                }
            });
        }

        @Override
        public void scheduleJobs() {
            // When disconnected, the stored jobs stay in the file and the receiver waits for the
            // next connectivity broadcast.
            if (networkConnection.isConnected()) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Regained connection, scheduling jobs...");
                }

                final NetworkDeferredJobStore jobStore = storeFactory.load();
                for (final JobId jobId : jobStore) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "Scheduling job " + jobId);
                    }
                    // Every stored job is cleared below, whatever its schedule() result.
                    jobFactory.getJob(jobId, "NO_WIFI").schedule();
                }

                // Saving an empty store deletes the file.
                jobStore.clear();
                jobStore.save();
                // Unregistered only after the store is emptied. The next addJob registers it
                // again.
                unregisterReceiverIfNeeded();
            } else {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "No network when attempting to schedule jobs, waiting for next broadcast");
                }
                registerReceiverIfNeeded();
            }
        }

        /**
         * Registers the connectivity receiver.
         * Registration will not be done if the receiver is already registered.
         * Must be run on the handler thread used in the constructor.
         */
        private void registerReceiverIfNeeded() {
            if (!isReceiverRegistered) {
                isReceiverRegistered = true;
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Registering receiver");
                }

                // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current
                // state at once. That runs scheduleJobs right after the first job is added.
                final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                // Passing the handler makes onReceive run on the handler thread, which
                // scheduleJobs requires.
                context.registerReceiver(receiver, intentFilter, null, handler);
            }
        }

        /**
         * Unregisters the connectivity receiver.
         * Nothing is done if the receiver is already unregistered.
         * Must be run on the handler thread used in the constructor.
         */
        private void unregisterReceiverIfNeeded() {
            if (isReceiverRegistered) {
                isReceiverRegistered = false;
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Unregistering receiver");
                }

                context.unregisterReceiver(receiver);
            }
        }

        /** Receiver that handles job when a network connection is established. */
        private final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Received broadcast: " + intent);
                }

                // This fires on any connectivity change, including loss of a connection;
                // scheduleJobs checks isConnected again itself.
                scheduleJobs();
            }
        };

        /**
         * Provides instance of {@link Default NetworkDeferredJobHandler.Default}.
         * Always returns the shared singleton instance.
         */
        static final class Provider implements NetworkDeferredJobHandler.Provider {
            private final Context context;
            private final JobFactory jobFactory;

            /**
             * @param context Context used for creating the handler
             * @param jobFactory Base job factory used by the handler
             */
            Provider(final Context context, final JobFactory jobFactory) {
                this.context = context;
                this.jobFactory = jobFactory;
            }

            /**
             * Every Provider returns the same instance, so only the first provider to call get()
             * supplies the context and factory.
             */
            public NetworkDeferredJobHandler get() {
                return NetworkDeferredJobHandler.Default.getInstance(context, jobFactory);
            }
        }
    }

    /**
     * Provides an instance to {@link NetworkDeferredJobHandler}.
     */
    interface Provider {
        /**
         * @return The instance created or pre-cached earlier
         */
        NetworkDeferredJobHandler get();
    }
}
