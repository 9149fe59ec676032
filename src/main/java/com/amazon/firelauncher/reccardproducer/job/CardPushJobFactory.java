/*
 * Turns a JobId into a CardPushJob. Only the CARD_PUSH action with the DEVICE_IDLE_REQUIRED reason
 * is accepted; any other action or reason throws IllegalArgumentException.
 */
package com.amazon.firelauncher.reccardproducer.job;

import android.app.job.JobScheduler;
import android.content.Context;

import com.amazon.firecard.utility.JobSchedulerUtil;

/**
 * Factory for generating {@link CardPushJob} instances.
 */
final class CardPushJobFactory implements JobFactory {
    private final JobScheduler jobScheduler;
    private final Context context;

    /**
     * The JobScheduler is looked up once here, so every job this factory creates shares it.
     */
    CardPushJobFactory(Context context) {
        this(context, JobSchedulerUtil.getJobScheduler(context));
    }

    CardPushJobFactory(Context context, JobScheduler jobScheduler) {
        this.context = context;
        this.jobScheduler = jobScheduler;
    }

    @Override
    public Job getJob(JobId jobId, String underlyingTrigger) {
        final JobId.JobAction jobAction = jobId.getAction();
        if (jobAction != JobId.JobAction.CARD_PUSH) {
            throw new IllegalArgumentException(String.format("%s is not an expected job action", jobAction));
        }

        final JobId.JobReason jobReason = jobId.getReason();
        switch (jobReason) {
        case DEVICE_IDLE_REQUIRED:
            // The deck types from the incoming JobId are passed on, so the new job's id is rebuilt
            // from the same action, reason and decks.
            return new CardPushJob(context, jobScheduler, jobReason, jobId.getDeckTypes());
        default:
            throw new IllegalArgumentException(String.format("Unexpected job reason %s", jobReason));
        }
    }
}
