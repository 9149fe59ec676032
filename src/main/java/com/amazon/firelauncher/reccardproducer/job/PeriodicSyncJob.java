/*
 * Builds a JobScheduler periodic job for one job id, compares it against any pending job with the
 * same id, and cancels and re-schedules only when nothing is pending or some parameter differs.
 * findJob checks the constraints in a fixed order and fills a JobComparison with the first field
 * that differs. That comparison drives both the INFO log line and the metric status sent after
 * scheduling. Around scheduling, schedule() also inspects all of the app's pending jobs. Before
 * scheduling it raises a WTF when there are more than ten periodic jobs, at most once per client,
 * guarded by a SharedPreferences flag. After a successful schedule it reports one-time jobs
 * carrying expected ids, periodic jobs with ids outside the expected set, and expected ids pending
 * more than once.
 */
package com.amazon.firelauncher.reccardproducer.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.reccardproducer.decks.LauncherRecommendationsDeckInfos;
import com.amazon.firelauncher.reccardproducer.settings.SafeSetting;
import com.amazon.firelauncher.reccardproducer.utils.Metrics;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents a repetitively scheduled job that handles recommendations sync requests. This job supports
 * both updating individual decks and general sync. Note: Although this class implements the Job interface it
 * actually represents a family of JobScheduler jobs. The differentiator being which deck type the job is assigned.
 */
final class PeriodicSyncJob implements Job {
    private static final String TAG = FireLog.getTag(PeriodicSyncJob.class);
    private final Context context;
    private final JobId jobId;
    /**
     * The setting is read each time schedule() runs, not at construction, so a changed period
     * takes effect on the next schedule() call.
     */
    private final SafeSetting<Long> syncRateMs;
    private final JobScheduler jobScheduler;
    private final MetricReporter metricReporter;

    // Remembers that the "too many periodic jobs" WTF has already been reported, so it is not sent every time.
    private final SharedPreferences sharedPreferences;
    /**
     * The flag lives in the "WTF_REPORTED" preferences file opened in the constructor; nothing in
     * this class ever sets it back to false.
     */
    private static final String WTF_REPORTED_SHARED_PREFERENCE_KEY = "too_many_periodic_jobs_reported";

    // The list contains specific periodic Job IDs we need to be concerned with.
    private static final Set<Integer> EXPECTING_PERIODIC_JOB_IDS = new HashSet<>(Arrays.asList(
            0,
            1,
            2,
            16,
            17,
            26,
            131076,
            196612,
            196615,
            458753
    ));

    /**
     * Derives the JobId from the PERIODIC_SYNC action, the reason and the deck. A null deckType
     * becomes an empty deck array, so an ARCUS_SYNC job from the factory gets an id with no deck
     * types.
     */
    PeriodicSyncJob(Context context, JobScheduler jobScheduler, JobId.JobReason jobReason,
                    LauncherRecommendationsDeckInfos.DeckType deckType, SafeSetting<Long> syncRateMs) {
        this(context, jobScheduler, JobIds.getInstance().getJobId(JobId.JobAction.PERIODIC_SYNC, jobReason,
                        deckType == null ? new LauncherRecommendationsDeckInfos.DeckType[0]
                                : new LauncherRecommendationsDeckInfos.DeckType[]{deckType}),
                syncRateMs, MetricReporterProvider.getMetricReporter(context));
    }

    /**
     * Opens the preferences file here, so even a job that is only cancelled needs a Context able
     * to open SharedPreferences.
     */
    PeriodicSyncJob(Context context, JobScheduler jobScheduler, JobId jobId, SafeSetting<Long> syncRateMs,
                    MetricReporter metricReporter) {
        this.context = context;
        this.jobId = jobId;
        this.syncRateMs = syncRateMs;
        this.jobScheduler = jobScheduler;
        this.metricReporter = metricReporter;
        this.sharedPreferences = context.getSharedPreferences("WTF_REPORTED", Context.MODE_PRIVATE);
    }

    /**
     * schedule a periodic sync job.
     * @return true if the job has been scheduled, or false if the same job already exists or scheduling failed.
     */
    @Override
    public boolean schedule() {
        // Read once so that the built JobInfo and the INFO log line report the same period even if
        // the setting changes in between.
        final long syncRateMs = this.syncRateMs.value();
        final PersistableBundle extras = new PersistableBundle();
        // The job is periodic, needs an unmetered network, is persisted across reboots, and
        // carries an empty extras bundle; these are the same fields findJob later compares.
        final JobInfo periodicJob = new JobInfo
                        .Builder(jobId.getId(), new ComponentName(context, PeriodicSyncJobService.class))
                        .setPeriodic(syncRateMs)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                        .setPersisted(true)
                        .setExtras(extras)
                        .build();

        PeriodicSyncJob.JobComparison jobComparison = findJob(periodicJob);
        log(jobComparison);
        // When an identical job is already pending, it is left in place instead of being cancelled
        // and re-added, and the method returns false; here false does not mean scheduling failed.
        if (jobComparison.result.equals(PeriodicSyncJob.JobComparison.JOB_EXISTS)) {
            return false;
        }

        // For logging PeriodicJob exist count
        try {
            // Build.getSerial() is used on O and later and Build.SERIAL before that. Anything
            // thrown in this block, including a SecurityException from getSerial(), lands in the
            // catch below; that only skips the diagnostics, and scheduling still goes ahead.
            String deviceId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial(): Build.SERIAL;
            List<String> periodicJobDetails = new LinkedList<>();
            // Only periodic jobs are collected, so the threshold below counts periodic jobs, not
            // all pending jobs.
            for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
                if (jobInfo.isPeriodic()) {
                    periodicJobDetails.add(
                            String.format("Id: %s, Service: %s, Is PERIODIC: %b",
                                    String.valueOf(jobInfo.getId()), jobInfo.getService().toString(), jobInfo.isPeriodic()));
                }
            }
            int totalPeriodicJob = periodicJobDetails.size();

            // Log a WTF with the existing PeriodicJobs if there are too many of them.
            // Only reported once per client, and only from a subset of devices selected by serial hash.
            if (totalPeriodicJob > 10 && !sharedPreferences.getBoolean(WTF_REPORTED_SHARED_PREFERENCE_KEY, false)
                    && deviceId.hashCode() % 1000 == 0) {
                // commit() writes the flag synchronously before the WTF is logged, so a crash or
                // kill during logging cannot lead to a second report.
                sharedPreferences.edit().putBoolean(WTF_REPORTED_SHARED_PREFERENCE_KEY, true).commit();
                Log.wtf(TAG, "More periodic jobs than we expected: " + periodicJobDetails);
            }
        } catch (Exception e) {
            // Diagnostic failures are logged at ERROR only and never change what schedule()
            // returns.
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Unable to log for the device's jobs", e);
            }
        }


        // Always remove and re-schedule the job with updated details (in case period has changed)
        jobScheduler.cancel(jobId.getId());

        // By this point any pending job with this id has been cancelled, so success means the new
        // parameters replace the old ones.
        if (jobScheduler.schedule(periodicJob) == JobScheduler.RESULT_SUCCESS) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("Job %s scheduled with period %d ms", jobId, syncRateMs));
            }
            // The comparison here can only be NEW_JOB or JOB_CHANGED, because JOB_EXISTS returned
            // early above.
            reportMetric(true, jobComparison);
            // For logging Abnormal PeriodicJob Job
            try {
                // The abnormal-job scan runs only after a successful schedule. Its exceptions are
                // reported as a WTF but still leave the result as true.
                recordWTFLogForAbnormalJob(jobScheduler);
            } catch (Exception e) {
                Log.wtf(TAG, "Exception happens while recording log for abnormal job", e);
            }
            return true;
        } else {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, String.format("Unable to schedule job %s", jobId));
            }
            // A failed schedule records JOB_FAILED whatever the comparison result was.
            reportMetric(false, jobComparison);
            return false;
        }
    }

    /**
     * Check if we have some undetected, abnormal job still retained by JobScheduler.
     * @param jobScheduler the scheduler whose pending jobs are examined
     */
    void recordWTFLogForAbnormalJob(JobScheduler jobScheduler) {
        // Value is List<JobInfo> to detect whether duplicate found.
        Map<Integer, List<JobInfo>> examinedPeriodicJobs = new HashMap<>();
        // Each pending job lands in at most one bucket. A non-periodic job with an expected id is
        // counted as a one-time job. A periodic job with an id outside the set goes to
        // unexpectedPeriodicJobs. A periodic job with an expected id is grouped by id in the map.
        // A non-periodic job with any other id is ignored.
        List<JobInfo> unexpectedPeriodicJobs = new ArrayList<>();
        List<JobInfo> unexpectedOneTimeJobs = new ArrayList<>();

        for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
            if (!jobInfo.isPeriodic()) {
                if (EXPECTING_PERIODIC_JOB_IDS.contains(jobInfo.getId())){
                    unexpectedOneTimeJobs.add(jobInfo);
                }
                continue;
            }

            if (!EXPECTING_PERIODIC_JOB_IDS.contains(jobInfo.getId())) {
                unexpectedPeriodicJobs.add(jobInfo);
                continue;
            }

            // The first job seen for an id starts a one-element list; each later periodic job with
            // the same id is appended, and any list longer than one counts as a duplicate.
            if (!examinedPeriodicJobs.containsKey(jobInfo.getId())) {
                List<JobInfo> jobInfos = new ArrayList<>();
                jobInfos.add(jobInfo);
                examinedPeriodicJobs.put(jobInfo.getId(), jobInfos);
            } else {
                // Duplicated PeriodicJob detected.
                List<JobInfo> duplicateJobInfo = examinedPeriodicJobs.get(jobInfo.getId());
                duplicateJobInfo.add(jobInfo);
            }
        }

        // Detect and report one-time Job
        if (!unexpectedOneTimeJobs.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            builder.append("one time Periodic job list: ");
            for (JobInfo jobInfo : unexpectedOneTimeJobs) {
                builder.append("\n");
                builder.append(jobInfoToString(jobInfo));
            }

            // Each category produces at most one WTF, with one jobInfoToString line per job after
            // the header.
            Log.wtf(TAG, builder.toString());
        }

        // Detect and report Unexpected-PeriodicJob Job
        if (!unexpectedPeriodicJobs.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            builder.append("Unexpected Job list: ");
            for (JobInfo jobInfo : unexpectedPeriodicJobs) {
                builder.append("\n");
                builder.append(jobInfoToString(jobInfo));
            }

            Log.wtf(TAG, builder.toString());
        }

        // Detect and report Duplicate-PeriodicJob Job
        boolean hasDuplicate = false;
        // The builder is filled while walking the map but logged only if at least one id had two
        // or more entries; every job under such an id is printed, including the first one seen.
        StringBuilder duplicateBuilder = new StringBuilder();
        duplicateBuilder.append("Duplicate Job list: ");
        for (Map.Entry<Integer, List<JobInfo>> entry : examinedPeriodicJobs.entrySet()) {
            List<JobInfo> jobs = entry.getValue();
            if (jobs.size() > 1) {
                for (JobInfo jobInfo : jobs) {
                    duplicateBuilder.append("\n");
                    duplicateBuilder.append(jobInfoToString(jobInfo));
                }
                hasDuplicate = true;
            }
        }
        if (hasDuplicate) {
            Log.wtf(TAG, duplicateBuilder.toString());
        }
    }

    /**
     * Prints the same fields, in the same order, that findJob compares, so a logged entry can be
     * matched against a JOB_CHANGED reason.
     */
    private String jobInfoToString(JobInfo jobInfo) {
        StringBuilder builder = new StringBuilder();
        builder.append("Id: ");
        builder.append(jobInfo.getId());

        builder.append(", Service: ");
        builder.append(jobInfo.getService());
        builder.append(", requireCharging: ");
        builder.append(jobInfo.isRequireCharging());
        builder.append(", requiresDeviceIdle: ");
        builder.append(jobInfo.isRequireDeviceIdle());
        builder.append(", networkType: ");
        builder.append(jobInfo.getNetworkType());
        builder.append(", minLatencyMillis: ");
        builder.append(jobInfo.getMinLatencyMillis());
        builder.append(", maxExecutionDelay: ");
        builder.append(jobInfo.getMaxExecutionDelayMillis());
        builder.append(", isPeriodic: ");
        builder.append(jobInfo.isPeriodic());
        builder.append(", isPersisted: ");
        builder.append(jobInfo.isPersisted());
        builder.append(", intervalMillis: ");
        builder.append(jobInfo.getIntervalMillis());
        builder.append(", initialBackoff: ");
        builder.append(jobInfo.getInitialBackoffMillis());
        builder.append(", backoffPolicy: ");
        builder.append(jobInfo.getBackoffPolicy());
        return builder.toString();
    }

    @Override
    public void cancel() {
        // Cancels whatever pending job has this id, whatever its parameters are.
        jobScheduler.cancel(jobId.getId());
    }

    /* Compare the provided JobInfo with what is already scheduled */
    private PeriodicSyncJob.JobComparison findJob(JobInfo jobInfo) {
        PeriodicSyncJob.JobComparison jobComparison = new PeriodicSyncJob.JobComparison();
        // The id is copied into the comparison so that log and reportMetric can work from the
        // comparison alone.
        jobComparison.jobId = jobId;

        JobInfo jobInfoExisting = null;
        // Matches by id only and takes the first pending job with that id; other jobs with the
        // same id are not compared.
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == job.getId()) {
                jobInfoExisting = job;
                break;
            }
        }

        // The chain stops at the first field that differs, so only one reason is recorded. For
        // example, if both the network type and the interval changed, NETWORK_TYPE is reported
        // because it is checked first.
        if (jobInfoExisting == null) {
            jobComparison.result = PeriodicSyncJob.JobComparison.NEW_JOB;
        } else if (!jobInfo.getService().equals(jobInfoExisting.getService())) {
            populateJobChanged(jobComparison, PeriodicSyncJob.JobComparison.Reason.COMPONENT_NAME, jobInfo.getService(), jobInfoExisting.getService());
        } else if (jobInfo.isRequireCharging() != jobInfoExisting.isRequireCharging()) {
            populateJobChanged(jobComparison, PeriodicSyncJob.JobComparison.Reason.REQUIRES_CHARGING, jobInfo.isRequireCharging(), jobInfoExisting.isRequireCharging());
        } else if (jobInfo.isRequireDeviceIdle() != jobInfoExisting.isRequireDeviceIdle()) {
            populateJobChanged(jobComparison, PeriodicSyncJob.JobComparison.Reason.REQUIRES_DEVICE_IDLE, jobInfo.isRequireDeviceIdle(), jobInfoExisting.isRequireDeviceIdle());
        } else if (jobInfo.getNetworkType() != jobInfoExisting.getNetworkType()) {
            populateJobChanged(jobComparison, PeriodicSyncJob.JobComparison.Reason.NETWORK_TYPE, jobInfo.getNetworkType(), jobInfoExisting.getNetworkType());
        } else if (jobInfo.getMinLatencyMillis() != jobInfoExisting.getMinLatencyMillis()) {
            populateJobChanged(jobComparison, PeriodicSyncJob.JobComparison.Reason.MIN_LATENCY_MILLIS, jobInfo.getMinLatencyMillis(), jobInfoExisting.getMinLatencyMillis());
        } else if (jobInfo.getMaxExecutionDelayMillis() != jobInfoExisting.getMaxExecutionDelayMillis()) {
            populateJobChanged(jobComparison, PeriodicSyncJob.JobComparison.Reason.MAX_EXECUTION_DELAY_MILLIS, jobInfo.getMaxExecutionDelayMillis(), jobInfoExisting.getMaxExecutionDelayMillis());
        } else if (jobInfo.isPeriodic() != jobInfoExisting.isPeriodic()) {
            populateJobChanged(jobComparison, PeriodicSyncJob.JobComparison.Reason.IS_PERIODIC, jobInfo.isPeriodic(), jobInfoExisting.isPeriodic());
        } else if (jobInfo.isPersisted() != jobInfoExisting.isPersisted()) {
            populateJobChanged(jobComparison, PeriodicSyncJob.JobComparison.Reason.IS_PERSISTED, jobInfo.isPersisted(), jobInfoExisting.isPersisted());
        } else if (jobInfo.getIntervalMillis() != jobInfoExisting.getIntervalMillis()) {
            populateJobChanged(jobComparison, PeriodicSyncJob.JobComparison.Reason.INTERVAL_MILLIS, jobInfo.getIntervalMillis(), jobInfoExisting.getIntervalMillis());
        } else if (jobInfo.getInitialBackoffMillis() != jobInfoExisting.getInitialBackoffMillis()) {
            populateJobChanged(jobComparison, PeriodicSyncJob.JobComparison.Reason.INITIAL_BACKOFF_MILLIS, jobInfo.getInitialBackoffMillis(), jobInfoExisting.getInitialBackoffMillis());
        } else if (jobInfo.getBackoffPolicy() != jobInfoExisting.getBackoffPolicy()) {
            populateJobChanged(jobComparison, PeriodicSyncJob.JobComparison.Reason.BACKOFF_POLICY, jobInfo.getBackoffPolicy(), jobInfoExisting.getBackoffPolicy());
        } else {
            // Every compared field matches, so schedule() will leave the pending job alone.
            jobComparison.result = PeriodicSyncJob.JobComparison.JOB_EXISTS;
        }

        return jobComparison;
    }

    /**
     * findJob always sets result to one of the three constants, so the default branch is not
     * reached from schedule().
     */
    private void log(PeriodicSyncJob.JobComparison jobComparison) {
        String message;
        switch (jobComparison.result) {
            case JobComparison.NEW_JOB:
                message = String.format("Job %s is a new job", jobComparison.jobId);
                break;
            case JobComparison.JOB_EXISTS:
                message = String.format("Same job %s already exists", jobComparison.jobId);
                break;
            case JobComparison.JOB_CHANGED:
                // The old value belongs to the pending job and the new value to the job just
                // built, matching the argument order used by populateJobChanged.
                message = String.format("Jobs %s changed, param %s changed from %s to %s",
                        jobComparison.jobId, jobComparison.reasonChanged.key, jobComparison.reasonChanged.oldValue, jobComparison.reasonChanged.newValue);
                break;
            default:
                throw new IllegalArgumentException(
                        String.format("Unexpected job comparison result of %s", jobComparison.result));
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, message);
        }
    }

    /**
     * The event uses the job action as its name and the job reason as its trigger; targets are
     * added only when Metrics finds a non-empty target set for the id.
     */
    private void reportMetric(boolean isScheduled, PeriodicSyncJob.JobComparison jobComparison) {
        JobId jobId = jobComparison.jobId;
        EventMetric metric = new EventMetric("RecsProducer", jobId.getAction().toString())
                .addTrigger(jobId.getReason().toString());

        if (!Metrics.isTargetSetEmpty(jobId)) {
            metric.addTarget(Metrics.getJobSchedulerMetricTargets(jobId));
        }

        if (!isScheduled) {
            Metrics.recordMetric(metricReporter, metric.addStatus("JOB_FAILED"), TAG);
        } else {
            switch (jobComparison.result) {
                case JobComparison.NEW_JOB:
                    Metrics.recordMetric(metricReporter, metric.addStatus("NEW_JOB"), TAG);
                    break;
                // An unchanged job records no metric.
                case JobComparison.JOB_EXISTS:
                    break;
                case JobComparison.JOB_CHANGED:
                    Metrics.recordMetric(metricReporter, metric.addStatus("JOB_CHANGED").addReason(jobComparison.reasonChanged.key), TAG);
            }
        }
    }

    /**
     * Callers pass the value from the newly built JobInfo as newValue and the value from the
     * pending job as oldValue. The single Reason object is overwritten, not replaced.
     */
    private void populateJobChanged(PeriodicSyncJob.JobComparison jobComparison, String key, Object newValue, Object oldValue) {
        jobComparison.result = PeriodicSyncJob.JobComparison.JOB_CHANGED;
        jobComparison.reasonChanged.key = key;
        jobComparison.reasonChanged.newValue = newValue;
        jobComparison.reasonChanged.oldValue = oldValue;
    }

    /**
     * A mutable holder whose result is one of the three string constants; reasonChanged is
     * meaningful only when result is JOB_CHANGED.
     */
    static final class JobComparison {
        private static final String NEW_JOB = "NEW_JOB";
        private static final String JOB_EXISTS = "JOB_EXISTS";
        private static final String JOB_CHANGED = "JOB_CHANGED";

        /**
         * The key constants name the differing JobInfo field and are sent as the metric reason.
         */
        private static final class Reason {
            private static final String COMPONENT_NAME = "COMPONENT_NAME";
            private static final String REQUIRES_CHARGING = "REQUIRES_CHARGING";
            private static final String REQUIRES_DEVICE_IDLE = "REQUIRES_DEVICE_IDLE";
            private static final String NETWORK_TYPE = "NETWORK_TYPE";
            private static final String MIN_LATENCY_MILLIS = "MIN_LATENCY_MILLIS";
            private static final String MAX_EXECUTION_DELAY_MILLIS = "MAX_EXECUTION_DELAY_MILLIS";
            private static final String IS_PERIODIC = "IS_PERIODIC";
            private static final String IS_PERSISTED = "IS_PERSISTED";
            private static final String INTERVAL_MILLIS = "INTERVAL_MILLIS";
            private static final String INITIAL_BACKOFF_MILLIS = "INITIAL_BACKOFF_MILLIS";
            private static final String BACKOFF_POLICY = "BACKOFF_POLICY";

            private String key;
            private Object newValue;
            private Object oldValue;
        }

        /**
         * Allocated with the comparison so populateJobChanged can write into it directly; its
         * fields stay null unless a change is recorded.
         */
        private final PeriodicSyncJob.JobComparison.Reason reasonChanged = new PeriodicSyncJob.JobComparison.Reason();
        private JobId jobId;
        private String result;
    }
}
