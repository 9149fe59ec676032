package com.amazon.firelauncher.job;

/**
 * An interface for scheduling jobs.
 */
public interface Job {
    /**
     * Schedule a job.
     * @return true if this job has been scheduled; Otherwise, false is returned.
     */
    boolean schedule();
}
