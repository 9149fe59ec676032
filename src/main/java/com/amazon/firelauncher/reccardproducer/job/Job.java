package com.amazon.firelauncher.reccardproducer.job;

/**
 * A job that can be scheduled and cancelled.
 */
public interface Job {
    /**
     * Schedules a job for execution.  Expects job IDs to be set.
     *
     * @return True if scheduling was successful
     */
    boolean schedule();

    /**
     * Cancels a scheduled job.
     */
    void cancel();
}
