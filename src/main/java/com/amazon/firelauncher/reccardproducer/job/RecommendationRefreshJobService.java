package com.amazon.firelauncher.reccardproducer.job;

import android.app.job.JobParameters;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.reccardproducer.cards.RecommendationsController;

/**
 * Handles recommendation refresh jobs, dispatching on the reason the job was scheduled for.
 */
public class RecommendationRefreshJobService extends BaseJobService {
    private static final String TAG = FireLog.getTag(RecommendationRefreshJobService.class);

    /**
     * Refresh recommendation data and update cards in FireCard. The job is finished after the
     * refresh has been handled.
     *
     * @param job The job context that can be used to finish a job.
     * @param jobId Id of the job that was triggered.
     */
    @Override
    public void onStartSupportedJob(final ActiveJob job, JobId jobId) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Starting recommendations refresh job");
        }
        final String trigger = job.getStringExtra("REC_QUERY_TRIGGER");

        handleRefresh(getRecommendationsController(), jobId.getReason(), trigger, jobId);
        // The refresh runs synchronously in handleRefresh, so the job is finished here with
        // reschedule set to false. A throw from an unrecognized reason happens before this line
        // runs.
        runJobFinished(job, false);
    }

    private void handleRefresh(RecommendationsController recommendationsController, JobId.JobReason reason,
                               String trigger, JobId jobId) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Handling refresh with reason %s", reason));
        }
        // Every JobReason without a case throws. A new reason needs its own case here.
        switch (reason) {
            // This reason is still accepted so that leftover scheduled jobs finish without
            // throwing.
            case DEVICE_IDLE_REQUIRED:
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Refresh for reason %s is no longer supported, doing nothing", reason));
                }
                break;
            case UPSELL_TAPPED:
                // A tapped upsell forces a sync. NO_WIFI and REC_SYNC_FAILURE only sync when the
                // data is stale.
                recommendationsController.forceSyncAndPushCards("UPSELL_TAPPED", jobId.getDeckTypes());
                break;
            case NO_WIFI:
                recommendationsController.syncRecsPushCardsIfStale(false, trigger, jobId.getDeckTypes());
                break;
            case REC_SYNC_FAILURE:
                // Sync failure retries pass the fixed trigger "REC_SYNC_RETRY" instead of the job
                // extra.
                recommendationsController.syncRecsPushCardsIfStale(false, "REC_SYNC_RETRY", jobId.getDeckTypes());
                break;
            default:
                throw new RuntimeException(
                        String.format("Job reason for refresh %s is not recognized, unable to refresh recs", reason)
                );
        }
    }

    /**
     * Called by the JobManager to stop a job when the run time limit for background jobs have been exceeded.
     * This method must be thread safe
     * @param params
     * @return true indicating the job should be rescheduled.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks JobScheduler to run the stopped job again later.
        return true;
    }
}
