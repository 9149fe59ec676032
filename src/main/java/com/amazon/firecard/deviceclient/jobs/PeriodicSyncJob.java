/*
 * The JobService that the system starts for the periodic sync job. Each trigger runs
 * PeriodicSyncExecutor.performSync on an AsyncTask and then calls jobFinished.
 */
package com.amazon.firecard.deviceclient.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

/**
 * This class is instantiated by the OS when the {@link PeriodicSyncScheduler}, "registers" the
 * job to the OS.
 */
public class PeriodicSyncJob extends JobService {
    private static final String TAG = FireLog.getTag(PeriodicSyncJob.class);

    private final PeriodicSyncExecutor.Factory syncExecutorFactory;

    public PeriodicSyncJob() {
        this(new PeriodicSyncExecutor.SingletonFactory());
    }

    /* package */ PeriodicSyncJob(final PeriodicSyncExecutor.Factory syncExecutorFactory) {
        this.syncExecutorFactory = syncExecutorFactory;
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        // onStartJob runs on the main thread, so the sync's preference reads and event dispatch
        // run in the background. Returning true tells the system the job keeps running until
        // jobFinished is called.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... voids) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Periodic sync schedule triggered");
                }
                syncExecutorFactory
                        .create(getApplicationContext())
                        .performSync();

                // false asks for no retry of this run; a periodic job still recurs on its
                // schedule.
                jobFinished(jobParameters, false);
                return null;
            }
        }.execute();
        return true;
    }

    /**
     * Returning true asks the system to reschedule the job when it is stopped early.
     */
    @Override
    public boolean onStopJob(final JobParameters jobParameters) {
        // allow the job to be triggered again
        return true;
    }
}
