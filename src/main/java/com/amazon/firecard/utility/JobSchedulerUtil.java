package com.amazon.firecard.utility;

import android.app.job.JobScheduler;
import android.content.Context;

/**
 * Helper class for obtaining a JobScheduler. Exists to simplify overriding the JobScheduler in unit tests.
 */
public final class JobSchedulerUtil {

    /**
     * The override is a plain static, so it applies to every caller until it is set back to null.
     */
    private static JobScheduler jobSchedulerOverride;

    /**
     * Gets a JobScheduler instance. If an override instance is set, that will be returned instead.
     * @param context Application Context
     * @return By default, the JobScheduler available from the given Context. If an override instance
     *         was set, that instance instead.
     */
    public static JobScheduler getJobScheduler(Context context) {
        // The service lookup happens on every call while no override is set.
        return jobSchedulerOverride == null
                ? (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)
                : jobSchedulerOverride;
    }

    /**
     * Sets an override instance to be returned by {@link #getJobScheduler(Context)}. No unsetter is provided; use
     * {@code setJobScheduler(null);} to unset the override instance.
     * @param jobSchedulerOverride Override instance to return. To unset, use {@code setJobScheduler(null);}
     */
    public static void setJobScheduler(JobScheduler jobSchedulerOverride) {
        JobSchedulerUtil.jobSchedulerOverride = jobSchedulerOverride;
    }
}
