/*
 * Schedules a persisted background job with the platform JobScheduler. schedule builds a JobInfo
 * keyed by the JobId's integer id and aimed at the subclass's job service, lets the subclass add
 * constraints, replaces any job under that id and records the outcome as an event metric.
 * Subclasses supply the service class and log tag through the constructor, constraints through
 * addConstraints and optional extras through getJobInfoExtras. The nested Builder gathers the
 * context, scheduler, reason and deck types for concrete builders.
 */
package com.amazon.firelauncher.reccardproducer.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.reccardproducer.decks.LauncherRecommendationsDeckInfos;
import com.amazon.firelauncher.reccardproducer.settings.SafeSetting;
import com.amazon.firelauncher.reccardproducer.utils.Metrics;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;

/**
 * A base job that schedules itself with the JobScheduler when #schedule is called. The job is scheduled
 * for persistence and with the constraints defined by the subclass. The job id encapsulates the
 * JobAction, JobReason, and {@link LauncherRecommendationsDeckInfos.DeckType}s of the job.
 */
abstract class BaseJob implements Job {
    private static final String TAG = FireLog.getTag(BaseJob.class);

    private final Context context;
    private final JobId jobId;
    private final JobScheduler jobScheduler;
    private final MetricReporter metricReporter;
    /**
     * Log tag supplied by the subclass, so the schedule log lines appear under the concrete job's
     * name.
     */
    private final String tag;
    private final Class jobServiceClass;

    BaseJob(Context context, JobId jobId, JobScheduler jobScheduler, MetricReporter metricReporter, String tag, Class jobServiceClass) {
        this.context = context;
        this.jobId = jobId;
        this.jobScheduler = jobScheduler;
        this.metricReporter = metricReporter;
        this.tag = tag;
        this.jobServiceClass = jobServiceClass;
    }

    @Override
    public boolean schedule() {
        if (FireLog.isLoggable(tag, Log.INFO)) {
            FireLog.i(tag, String.format("Attempting to schedule job %s", this.jobId));
        }

        // The JobInfo is fully built before any scheduler call, so addConstraints works on a
        // builder that already has the id, component, persistence and extras set.
        JobInfo jobInfo = addConstraints(getJobInfoBuilder()).build();
        // Any job already registered under the same id is cancelled first, so after this call the
        // id is held by the newly built JobInfo with its current constraints and extras.
        jobScheduler.cancel(jobId.getId());

        int result = jobScheduler.schedule(jobInfo);
        if (result == JobScheduler.RESULT_SUCCESS) {
            onScheduleSuccess();

            return true;
        } else {
            onScheduleFailure();

            return false;
        }
    }

    @Override
    public void cancel() {
        // This type offers no cancellation; callers get an UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    private JobInfo.Builder getJobInfoBuilder() {
        // setPersisted keeps the job scheduled across device reboots; the platform requires the
        // app to hold the boot-completed permission for this.
        return new JobInfo.Builder(jobId.getId(), new ComponentName(context, jobServiceClass))
                .setPersisted(true)
                .setExtras(getJobInfoExtras());
    }

    /**
     * Extras are stored in the JobInfo and handed back to the job service when it runs; the
     * default is an empty bundle, and subclasses override this to carry data.
     */
    protected PersistableBundle getJobInfoExtras() {
        return new PersistableBundle();
    }

    protected void onScheduleSuccess() {
        if (FireLog.isLoggable(tag, Log.INFO)) {
            FireLog.i(tag, String.format("Job %s scheduled", jobId));
        }
        EventMetric metric = new EventMetric("RecsProducer", jobId.getAction().toString())
                .addStatus("NEW_JOB")
                .addTrigger(jobId.getReason().toString());
        // A target is added only when the JobId has deck targets, so a job without any leaves the
        // metric with no target entry.
        if (!Metrics.isTargetSetEmpty(jobId)) {
            metric.addTarget(Metrics.getJobSchedulerMetricTargets(jobId));
        }
        Metrics.recordMetric(metricReporter, metric, TAG);
    }

    protected void onScheduleFailure() {
        if (FireLog.isLoggable(tag, Log.ERROR)) {
            FireLog.e(tag, String.format("Unable to schedule job %s", jobId));
        }
        EventMetric metric = new EventMetric("RecsProducer", jobId.getAction().toString())
                .addStatus("JOB_FAILED")
                .addTrigger(jobId.getReason().toString());
        if (!Metrics.isTargetSetEmpty(jobId)) {
            metric.addTarget(Metrics.getJobSchedulerMetricTargets(jobId));
        }
        Metrics.recordMetric(metricReporter, metric, TAG);
    }

    /**
     * Subclass hook for scheduling constraints. It must return the builder it receives, or one
     * chained from it, because schedule builds whatever is returned.
     */
    abstract JobInfo.Builder addConstraints(JobInfo.Builder jobInfoBuilder);

    /**
     * Holds common job settings for concrete builders; the with and requires methods return this,
     * so calls can be chained before build.
     */
    abstract static class Builder {
        protected final Context context;
        protected final JobId.JobReason jobReason;
        protected final LauncherRecommendationsDeckInfos.DeckType[] deckTypes;
        protected final JobScheduler jobScheduler;

        protected String underlyingTrigger;
        protected SafeSetting<Long> delay;
        protected boolean idleDevice;

        Builder(Context context, JobScheduler jobScheduler, JobId.JobReason jobReason, LauncherRecommendationsDeckInfos.DeckType... deckTypes) {
            this.context = context;
            this.jobScheduler = jobScheduler;
            this.jobReason = jobReason;
            this.deckTypes = deckTypes;
        }

        Builder withUnderlyingTrigger(String trigger) {
            this.underlyingTrigger = trigger;
            return this;
        }

        Builder requiresIdleDevice(boolean idle) {
            this.idleDevice = idle;
            return this;
        }

        Builder withDelay(SafeSetting<Long> delay) {
            this.delay = delay;
            return this;
        }

        abstract BaseJob build();
    }
}
