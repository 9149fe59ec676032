/*
 * Decides whether a subclass's job must be handed to the Android JobScheduler, and reports the
 * outcome as a metric. schedule asks the subclass for its JobInfo and looks for a pending job with
 * the same id. JobComparison then labels the pair as new, changed or already existing by checking
 * a fixed list of settings in order. An identical pending job is left alone; otherwise the JobInfo
 * is scheduled, and logAndReportMetrics records either a JOB_FAILED status or the comparison's
 * status and reason on the subclass's EventMetric. cancel matches on the same id, so every
 * getJobInfo call must return the same id.
 */
package com.amazon.firelauncher.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.JobSchedulerUtil;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.services.JobServices;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Iterator;

/**
 * Base class for scheduling periodic jobs and reporting metrics about them.
 */
@SuppressWarnings("unused")
public abstract class PeriodicJob implements Job {
    /**
     * COMPONENT_NAME through BACKOFF_POLICY name the JobInfo settings that compareJobInfo checks;
     * the one that differs is stored as the change reason, logged, and added to the metric with
     * addReason.
     */
    public static final String COMPONENT_NAME = "COMPONENT_NAME";
    public static final String REQUIRES_CHARGING = "REQUIRES_CHARGING";
    public static final String REQUIRES_DEVICE_IDLE = "REQUIRES_DEVICE_IDLE";
    public static final String NETWORK_TYPE = "NETWORK_TYPE";
    public static final String MIN_LATENCY_MILLIS = "MIN_LATENCY_MILLIS";
    public static final String MAX_EXECUTION_DELAY_MILLIS = "MAX_EXECUTION_DELAY_MILLIS";
    public static final String IS_PERIODIC = "IS_PERIODIC";
    public static final String IS_PERSISTED = "IS_PERSISTED";
    public static final String INTERVAL_MILLIS = "INTERVAL_MILLIS";
    public static final String INITIAL_BACKOFF_MILLIS = "INITIAL_BACKOFF_MILLIS";
    public static final String BACKOFF_POLICY = "BACKOFF_POLICY";
    public static final String DECK_TYPE = "DECK_TYPE";
    public static final String JOB_REASON = "JOB_REASON";

    protected final Context context;
    protected final JobServices jobServices;
    private final String tag;

    /**
     * Source of the pending-job list that both findJob and cancel search by id.
     */
    private final JobScheduler jobScheduler;
    private final MetricReporter minervaMetricReporter;

    /**
     * Constructor for a {@link Job}.
     *
     * @param context        the application context.
     * @param metricReporter a reporter to send metrics to minerva.
     */
    public PeriodicJob(final Context context,
                       final MetricReporter metricReporter,
                       final String tag) {
        // Fetches the scheduler through JobSchedulerUtil and the shared JobServices instance, then
        // delegates to the package-private constructor, which takes both directly.
        this(context, metricReporter, JobSchedulerUtil.getJobScheduler(context), JobServices.getInstance(), tag);
    }

    PeriodicJob(final Context context,
                final MetricReporter metricReporter,
                final JobScheduler jobScheduler,
                final JobServices jobServices,
                final String tag) {
        this.context = context;
        this.minervaMetricReporter = metricReporter;
        this.jobScheduler = jobScheduler;
        this.jobServices = jobServices;
        this.tag = tag;
    }

    @Override
    public boolean schedule() {
        // Built afresh on each call; only its id ties it to an already pending job.
        final JobInfo jobInfo = getJobInfo();

        final JobComparison jobComparison = findJob(jobInfo);

        // An identical pending job is kept as is, so repeat calls neither reschedule nor report a
        // metric; false is returned here just as on failure, so the return value alone does not
        // tell the two apart.
        if (jobComparison.result.equals(JobComparison.JOB_EXISTS)) {
            if (FireLog.isLoggable(tag, Log.INFO)) {
                FireLog.i(tag, jobComparison.toString());
            }
            return false;
        }

        // Scheduling a JobInfo whose id is already pending replaces that job, which is how a
        // JOB_CHANGED result takes effect. Example: pending job 7 runs every 3600000 ms and the
        // new one every 900000 ms, so the comparison records INTERVAL_MILLIS with old 3600000 and
        // new 900000, and this call swaps in the shorter period.
        if (jobScheduler.schedule(jobInfo) != JobScheduler.RESULT_SUCCESS) {
            logAndReportMetrics(false, jobComparison);
            return false;

        } else {
            if (FireLog.isLoggable(tag, Log.INFO)) {
                FireLog.i(tag, String.format("Job scheduled with period %d ms", jobInfo.getIntervalMillis()));
            }
            logAndReportMetrics(true, jobComparison);
            return true;
        }
    }

    public boolean cancel() {
        // Only the id of the subclass's JobInfo is used; its other settings play no part in
        // cancelling.
        final int jobId = getJobInfo().getId();

        // Cancels only when a job with that id is pending and returns false otherwise, so callers
        // can tell whether anything was removed.
        for (final JobInfo pendingJob : jobScheduler.getAllPendingJobs()) {
            if (jobId == pendingJob.getId()) {

                if (FireLog.isLoggable(tag, Log.INFO)) {
                    FireLog.i(tag, "cancel pending job");
                }

                jobScheduler.cancel(jobId);
                return true;
            }
        }

        return false;

    }

    /**
     * Allow derived classes to provide a uniquely configured {@link JobInfo} instance.
     *
     * @return a job info for this class
     */
    protected abstract JobInfo getJobInfo();

    /**
     * Allow derived classes to provide a template for event metric reporting.
     * <p>
     * The base class event metric should describe the standard dimensions of the class.
     *
     * @return an event metric instance
     */
    protected abstract EventMetric getEventMetric();

    /**
     * On failure only the JOB_FAILED status is added, without the comparison's status or reason.
     * On success the comparison supplies NEW_JOB, or JOB_CHANGED plus its reason, since JOB_EXISTS
     * returns before this is called.
     */
    private void logAndReportMetrics(final boolean isJobScheduled, final JobComparison jobComparison) {
        final EventMetric eventMetric = getEventMetric();
        if (!isJobScheduled) {
            if (FireLog.isLoggable(tag, Log.INFO)) {
                FireLog.i(tag, String.format("Job %d failed", jobComparison.jobId));
            }

            try {
                minervaMetricReporter.record(eventMetric.addStatus("JOB_FAILED"));

            } catch (final MetricsValidationException e) {
                // A metric that fails validation goes to RuntimeUtils.warnOrDie instead of being
                // thrown out of schedule.
                RuntimeUtils.warnOrDie(tag, "Exception when reporting metric", e);
            }

        } else {
            jobComparison.addToEventMetric(eventMetric);
            if (FireLog.isLoggable(tag, Log.INFO)) {
                FireLog.i(tag, jobComparison.toString());
            }

            try {
                minervaMetricReporter.record(eventMetric);

            } catch (final MetricsValidationException e) {
                RuntimeUtils.warnOrDie(tag, "Exception when reporting metric", e);
            }
        }
    }

    /**
     * Takes the first pending job with a matching id, or null when none is pending, which the
     * comparison reads as a new job.
     */
    private JobComparison findJob(final JobInfo jobInfo) {
        JobInfo jobFound = null;
        for (final JobInfo pendingJob : jobScheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == pendingJob.getId()) {
                jobFound = pendingJob;
                break;
            }
        }

        // The freshly built JobInfo goes first and the pending match second, so inside the
        // comparison the first argument holds the new values and the second the scheduled ones.
        return new JobComparison(jobInfo, jobFound, tag);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface JobChangeReason {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface JobResult {
    }

    /**
     * Compares one new JobInfo with its pending match and keeps a single reason when they differ.
     */
    static final class JobComparison {

        private static final String NEW_JOB = "NEW_JOB";
        private static final String JOB_EXISTS = "JOB_EXISTS";
        private static final String JOB_CHANGED = "JOB_CHANGED";

        /**
         * Set on every constructor path: NEW_JOB when there is no match, otherwise JOB_CHANGED or
         * JOB_EXISTS from compareJobInfo.
         */
        @JobResult
        String result;
        final int jobId;
        final Reason reasonChanged = new Reason();
        final String tag;

        JobComparison(final JobInfo pendingJob, final JobInfo candidateJob, final String tag) {
            this.tag = tag;
            jobId = pendingJob.getId();
            if (candidateJob == null) {
                result = NEW_JOB;
            } else {
                compareJobInfo(pendingJob, candidateJob);
            }
        }

        @Override
        public String toString() {
            // Example: if pending job 7 did not need charging and the new one does, this reads
            // "Job 7 changed, param REQUIRES_CHARGING changed from false to true".
            switch (result) {
                case JOB_CHANGED:
                    return String.format(
                            "Job %d changed, param %s changed from %s to %s",
                            jobId,
                            reasonChanged.key,
                            reasonChanged.oldValue,
                            reasonChanged.newValue
                    );
                case NEW_JOB:
                    return String.format("Job %d is a new job", jobId);
                case JOB_EXISTS:
                    return String.format("Job %d exists", jobId);
                default:
                    return String.format("No JobComparison result for job %d", jobId);
            }
        }

        private void addToEventMetric(final EventMetric eventMetric) {
            switch (result) {
                case JOB_CHANGED:
                    eventMetric
                            .addStatus(JOB_CHANGED)
                            .addReason(reasonChanged.key);
                    break;
                case NEW_JOB:
                    eventMetric.addStatus(NEW_JOB);
                    break;
                case JOB_EXISTS:
                    eventMetric.addStatus(JOB_EXISTS);
                    break;
                default:
                    final String logMessage = String.format("No JobComparison result for job %s", jobId);
                    RuntimeUtils.warnOrDie(tag, logMessage);
                    break;
            }
        }

        /**
         * Checks the settings in a fixed order and stops at the first difference, so only one
         * reason is kept. If charging and interval both differ, REQUIRES_CHARGING is reported
         * because it is checked earlier.
         */
        private void compareJobInfo(final JobInfo pendingJob, final JobInfo candidateJob) {
            if (!pendingJob.getService().equals(candidateJob.getService())) {
                populateJobChanged(
                        COMPONENT_NAME,
                        pendingJob.getService(),
                        candidateJob.getService()
                );

            } else if (pendingJob.isRequireCharging() != candidateJob.isRequireCharging()) {
                populateJobChanged(
                        REQUIRES_CHARGING,
                        pendingJob.isRequireCharging(),
                        candidateJob.isRequireCharging()
                );

            } else if (pendingJob.isRequireDeviceIdle() != candidateJob.isRequireDeviceIdle()) {
                populateJobChanged(
                        REQUIRES_DEVICE_IDLE,
                        pendingJob.isRequireDeviceIdle(),
                        candidateJob.isRequireDeviceIdle()
                );

            } else if (pendingJob.getNetworkType() != candidateJob.getNetworkType()) {
                populateJobChanged(
                        NETWORK_TYPE,
                        pendingJob.getNetworkType(),
                        candidateJob.getNetworkType()
                );

            } else if (pendingJob.getMinLatencyMillis() != candidateJob.getMinLatencyMillis()) {
                populateJobChanged(
                        MIN_LATENCY_MILLIS,
                        pendingJob.getMinLatencyMillis(),
                        candidateJob.getMinLatencyMillis()
                );

            } else if (pendingJob.getMaxExecutionDelayMillis() != candidateJob.getMaxExecutionDelayMillis()) {
                populateJobChanged(
                        MAX_EXECUTION_DELAY_MILLIS,
                        pendingJob.getMaxExecutionDelayMillis(),
                        candidateJob.getMaxExecutionDelayMillis()
                );

            } else if (pendingJob.isPeriodic() != candidateJob.isPeriodic()) {
                populateJobChanged(
                        IS_PERIODIC,
                        pendingJob.isPeriodic(),
                        candidateJob.isPeriodic()
                );

            } else if (pendingJob.isPersisted() != candidateJob.isPersisted()) {
                populateJobChanged(
                        IS_PERSISTED,
                        pendingJob.isPersisted(),
                        candidateJob.isPersisted()
                );

            } else if (pendingJob.getIntervalMillis() != candidateJob.getIntervalMillis()) {
                populateJobChanged(
                        INTERVAL_MILLIS,
                        pendingJob.getIntervalMillis(),
                        candidateJob.getIntervalMillis()
                );

            } else if (pendingJob.getInitialBackoffMillis() != candidateJob.getInitialBackoffMillis()) {
                populateJobChanged(
                        INITIAL_BACKOFF_MILLIS,
                        pendingJob.getInitialBackoffMillis(),
                        candidateJob.getInitialBackoffMillis()
                );

            } else if (pendingJob.getBackoffPolicy() != candidateJob.getBackoffPolicy()) {
                populateJobChanged(
                        BACKOFF_POLICY,
                        pendingJob.getBackoffPolicy(),
                        candidateJob.getBackoffPolicy()
                );

            } else {
                // Settings outside these eleven checks are not compared, so a JobInfo that differs
                // only in them counts as existing and is not rescheduled.
                result = JOB_EXISTS;
            }
        }

        /**
         * Called at most once per comparison because the checks form an else-if chain. Values
         * arrive as Object, so booleans, ints, longs and ComponentNames share one holder.
         */
        private void populateJobChanged(final String key, final Object newValue, final Object oldValue) {
            result = JOB_CHANGED;

            reasonChanged.key = key;
            reasonChanged.newValue = newValue;
            reasonChanged.oldValue = oldValue;
        }

        /**
         * Fields stay null unless the result is JOB_CHANGED, and toString and addToEventMetric
         * read them only in that case.
         */
        static final class Reason {
            String key;
            Object newValue;
            Object oldValue;
        }
    }
}
