/*
 * Describes a daily, persisted periodic job that starts DatabaseStatusReportJobService, along with
 * the event metric labelled for that job. The job id is looked up from the jobServices registry
 * using the status-report action, the periodic reason and the database target. The same three
 * values label the metric, so the id and the metric describe the same job.
 */
package com.amazon.firelauncher.job;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.services.JobServices;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;

import java.util.concurrent.TimeUnit;

/**
 * Job to schedule DatabaseStatusReport. DatabaseStatusReport reports DB and DB related file sizes every day.
 */
public class DatabaseStatusReportJob extends PeriodicJob {
    private static final String TAG = FireLog.getTag(DatabaseStatusReportJob.class);
    /**
     * One day, which is 86,400,000 ms.
     */
    private static final long JOB_INTERVAL_MILLIS = TimeUnit.DAYS.toMillis(1);

    /**
     * constructor
     */
    public DatabaseStatusReportJob(final Context context,
                                   final MetricReporter minervaMetricReporter) {
        super(context, minervaMetricReporter, TAG);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JobInfo getJobInfo() {
        // The id comes from the action, reason and target combination rather than from a fixed
        // number in this class.
        final int jobId =
                jobServices.getJobId(
                        JobServices.Action.STATUS_REPORT, JobServices.Reason.PERIODIC,
                        new JobServices.Target[]{JobServices.Target.DATABASE}).getId();
        // Build a JobInfo object for the provided job parameters to send to the JobScheduler
        return new JobInfo.Builder(jobId,
                new ComponentName(context, DatabaseStatusReportJobService.class))
                                .setPeriodic(JOB_INTERVAL_MILLIS)
                                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                                .setPersisted(true)
                                .build();
    }

    @Override
    protected EventMetric getEventMetric() {
        // Component APPLICATION with action STATUS_REPORT, trigger PERIODIC and target DATABASE,
        // matching the values used for the job id.
        return new EventMetric(MetricsComponent.APPLICATION.toString(),
                JobServices.Action.STATUS_REPORT.toString())
                .addTrigger(JobServices.Reason.PERIODIC.toString())
                .addTarget(JobServices.Target.DATABASE.toString());
    }

}
