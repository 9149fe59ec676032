package com.amazon.firelauncher.reccardproducer.job;

/**
 * Used to obtain job implementation from {@link JobId}.
 */
public interface JobFactory {
    /**
     * @param jobId Identifier for job
     */
    Job getJob(JobId jobId, String source);
}
