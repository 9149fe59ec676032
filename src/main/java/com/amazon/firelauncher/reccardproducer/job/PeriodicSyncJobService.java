/*
 * Runs a periodic sync when JobScheduler starts the job: it logs the id, passes the id's reason
 * and deck types to the recommendations controller's handlePeriodicSync, and then reports the job
 * finished through runJobFinished.
 */
package com.amazon.firelauncher.reccardproducer.job;

import android.app.job.JobParameters;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

/**
 * A JobService that runs periodic sync jobs by handing them to the recommendations controller.
 **/
public class PeriodicSyncJobService extends BaseJobService {

    private static final String TAG = FireLog.getTag(PeriodicSyncJobService.class);

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false tells JobScheduler not to reschedule a run that it stops.
        return false;
    }

    @Override
    protected void onStartSupportedJob(ActiveJob activeJob, JobId jobId) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Starting periodic sync job " + jobId);
        }

        getRecommendationsController().handlePeriodicSync(jobId.getReason(), jobId.getDeckTypes());
        // The job is reported finished as soon as handlePeriodicSync returns.
        runJobFinished(activeJob, false);
    }
}
