package com.amazon.firelauncher.reccardproducer.job;

import android.app.job.JobParameters;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

/**
 * Handles retrying the Arcus remote settings sync.
 */
public class RetryArcusSyncJobService extends BaseJobService {
    private static final String TAG = FireLog.getTag(RetryArcusSyncJobService.class);

    /**
     * Retries the Arcus remote settings sync and finishes the job.
     *
     * @param job The job context that can be used to finish a job.
     * @param jobId Id of the job that was triggered.
     */
    @Override
    protected void onStartSupportedJob(ActiveJob job, JobId jobId) {
        // The sync is handled synchronously, so the job is finished right away with reschedule
        // false.
        handleTrigger(job, jobId);
        runJobFinished(job, false);
    }

    private void handleTrigger(ActiveJob job, JobId jobId) {
        JobId.JobReason reason = jobId.getReason();
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Handling arcus sync retry with reason %s", reason));
        }
        // Both reasons run the same sync, and both use the trigger "ARCUS_SYNC_FAILURE", including
        // NO_WIFI.
        switch (reason) {
            case ARCUS_SYNC_FAILURE:
            case NO_WIFI:
                getRecommendationsController().syncArcusRemoteSettings("ARCUS_SYNC_FAILURE");
                break;
            // An unlisted reason throws before the job is finished.
            default:
                throw new RuntimeException(
                        String.format("Job reason for retry %s is not recognized, unable to sync arcus", reason)
                );
        }
    }

    /**
     * Called by the JobManager to stop a job when the run time limit for background jobs have been exceeded.
     * This method must be thread safe.
     *
     * @param params
     * @return true indicating the job should be rescheduled.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks JobScheduler to run the stopped job again later.
        return true;
    }
}
