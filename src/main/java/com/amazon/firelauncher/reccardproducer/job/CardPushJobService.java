/*
 * Runs the card-push job by handing its job parameters and the JobId's deck types to the
 * recommendations controller's scheduled push.
 */
package com.amazon.firelauncher.reccardproducer.job;

import android.app.job.JobParameters;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

/**
 * Job service that pushes cards.
 */

public class CardPushJobService extends BaseJobService {
    private static final String TAG = FireLog.getTag(CardPushJobService.class);

    @Override
    public void onStartSupportedJob(ActiveJob jobParams, JobId jobId) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Starting card push job");
        }
        getRecommendationsController().handleScheduledPushCards(jobParams, jobId.getDeckTypes());
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the platform job scheduler to reschedule this job when it is stopped
        // early.
        return true;
    }
}
