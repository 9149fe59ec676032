/*
 * Base for wrappers that forward scheduling to a wrapped job; subclasses supply cancel and may
 * override schedule.
 */
package com.amazon.firelauncher.reccardproducer.job;

public abstract class DecoratedJob implements Job {
    private final Job job;

    /**
     * @param job Underlying job delegate
     */
    public DecoratedJob(final Job job) {
        this.job = job;
    }

    @Override
    public boolean schedule() {
        return job.schedule();
    }
}
