/*
 * Registers the periodic job that starts PeriodicSyncJob: unmetered network only, persisted across
 * reboots, with a period taken from the remote setting "periodic_sync_interval_minutes" (default
 * 60). Before scheduling, findJob looks for a pending job with the same id and JobComparison
 * checks its fields. A field-for-field match skips scheduling, while a new or changed job is
 * submitted. schedule() gets a JobScheduler from the context for the null check and the schedule
 * call, but findJob reads pending jobs through the injected jobScheduler field. COMPONENT also
 * names the executor's metrics.
 */
package com.amazon.firecard.deviceclient.jobs;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.amazon.firecard.arcus.ArcusUtils;
import com.amazon.firecard.deviceclient.JobServices;
import com.amazon.firecard.deviceclient.utils.Metrics;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.JobSchedulerUtil;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.cardproducer.utils.arcus.ProducerArcusConfigs;
import com.amazon.firelauncher.cardproducer.utils.arcus.settings.SettingsUtils;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * This class is responsible for initializing the periodic sync job.
 * The methods in this class use {@link JobScheduler}.
 */
public class PeriodicSyncScheduler {
    private static final String TAG = FireLog.getTag(PeriodicSyncScheduler.class);
    /**
     * Component name shared by this class's metrics and PeriodicSyncExecutor's metrics.
     */
    public static final String COMPONENT = "FireCardServiceDeviceClient";

    /**
     * Contains info regarding the result of whether
     * a new job has been changed from old job , A new job has been registered
     * or no job has been changed
     */
    static final class JobComparison {
        /* package */  static final class Reason {
            /**
             * key names the first differing parameter, and the two values hold its old and new
             * settings as boxed objects.
             */
            String key;
            Object oldValue;
            Object newValue;
        }

        /**
         * After construction this holds "NEW_JOB", "JOB_CHANGED" or "JOB_EXISTS", since every
         * branch of the constructor and compareJobInfo sets it.
         */
        String result;

        /**
         * Filled only when result is "JOB_CHANGED"; otherwise its fields stay null.
         */
        final Reason reasonChanged = new Reason();

        final int jobId;

        /* package */  JobComparison(final JobInfo newJobInfo, final JobInfo oldJobInfo) {
            // A null old job, meaning no pending job has this id, is classed as a new job without
            // comparing anything.
            jobId = newJobInfo.getId();
            if (oldJobInfo == null) {
                result = "NEW_JOB";
            } else {
                compareJobInfo(newJobInfo, oldJobInfo);
            }
        }

        @Override
        public String toString() {
            // Switching on result is safe from null because the constructor always assigns it.
            switch (result) {
                case "JOB_EXISTS":
                    return String.format("Job %d exists", jobId);
                case "NEW_JOB":
                    return String.format("Job %d is a new job", jobId);
                case "JOB_CHANGED":
                    return String.format("Jobs %d changed, param %s changed from %s to %s", jobId,
                            reasonChanged.key, reasonChanged.oldValue, reasonChanged.newValue);
                default:
                    return String.format("No JobComparison result for job %d", jobId);
            }
        }

        /**
         * We compare the parameters of both jobs and see
         * if any parameter has changed.
         */
        private void compareJobInfo(final JobInfo newJobInfo, final JobInfo oldJobInfo) {
            // The service is checked first and returns early. After it, only the first differing
            // field in the chain below is recorded: if both charging and interval differ, the key
            // is REQUIRES_CHARGING.
            if (!newJobInfo.getService().equals(oldJobInfo.getService())) {
                populateJobChanged("COMPONENT_NAME",
                        newJobInfo.getService(), oldJobInfo.getService());
                return;
            }

            if (newJobInfo.isRequireCharging()
                    != oldJobInfo.isRequireCharging()) {
                populateJobChanged("REQUIRES_CHARGING",
                        newJobInfo.isRequireCharging(), oldJobInfo.isRequireCharging());
            } else if (newJobInfo.isRequireDeviceIdle()
                    != oldJobInfo.isRequireDeviceIdle()) {
                populateJobChanged("REQUIRES_DEVICE_IDLE",
                        newJobInfo.isRequireDeviceIdle(), oldJobInfo.isRequireDeviceIdle());
            } else if (newJobInfo.getNetworkType() != oldJobInfo.getNetworkType()) {
                populateJobChanged("NETWORK_TYPE",
                        newJobInfo.getNetworkType(), oldJobInfo.getNetworkType());
            } else if (newJobInfo.getMinLatencyMillis() != oldJobInfo.getMinLatencyMillis()) {
                populateJobChanged("MIN_LATENCY_MILLIS",
                        newJobInfo.getMinLatencyMillis(), oldJobInfo.getMinLatencyMillis());
            } else if (newJobInfo.getMaxExecutionDelayMillis()
                    != oldJobInfo.getMaxExecutionDelayMillis()) {
                populateJobChanged("MAX_EXECUTION_DELAY_MILLIS",
                        newJobInfo.getMaxExecutionDelayMillis(),
                            oldJobInfo.getMaxExecutionDelayMillis());
            } else if (newJobInfo.isPeriodic() != oldJobInfo.isPeriodic()) {
                populateJobChanged("IS_PERIODIC", newJobInfo.isPeriodic(), oldJobInfo.isPeriodic());
            } else if (newJobInfo.isPersisted() != oldJobInfo.isPersisted()) {
                populateJobChanged("IS_PERSISTED",
                        newJobInfo.isPersisted(), oldJobInfo.isPersisted());
            } else if (newJobInfo.getIntervalMillis() != oldJobInfo.getIntervalMillis()) {
                // Example: changing the remote setting from 60 to 120 minutes compares 7,200,000
                // with 3,600,000 and reports INTERVAL_MILLIS, so the job is rescheduled.
                populateJobChanged("INTERVAL_MILLIS",
                        newJobInfo.getIntervalMillis(), oldJobInfo.getIntervalMillis());
            } else if (newJobInfo.getInitialBackoffMillis() != oldJobInfo.getInitialBackoffMillis()) {
                populateJobChanged("INITIAL_BACKOFF_MILLIS",
                        newJobInfo.getInitialBackoffMillis(), oldJobInfo.getInitialBackoffMillis());
            } else if (newJobInfo.getBackoffPolicy() != oldJobInfo.getBackoffPolicy()) {
                populateJobChanged("BACKOFF_POLICY",
                        newJobInfo.getBackoffPolicy(), oldJobInfo.getBackoffPolicy());
            } else {
                // No checked field differs. Fields outside this chain, such as extras, are not
                // compared, so changes to them alone still count as an existing job.
                result = "JOB_EXISTS";
            }
        }

        /**
         * Fill {@link JobComparison#reasonChanged} with changed param info
         */
        private void populateJobChanged(final String key,
                                        final Object newValue, final Object oldValue) {
            result = "JOB_CHANGED";
            reasonChanged.key = key;
            reasonChanged.newValue = newValue;
            reasonChanged.oldValue = oldValue;
        }
    }

    private final Context context;
    private final JobScheduler jobScheduler;
    private final MetricReporter minervaMetricReporter;
    private final RemoteSettingsAccess remoteSettingsAccess;

    public PeriodicSyncScheduler(final Context context) {
        this(context, MetricReporterProvider.getMetricReporter(context), JobSchedulerUtil.getJobScheduler(context),
                SettingsUtils.getRemoteSettings(ArcusUtils.getArcusCache(context),
                        ProducerArcusConfigs.getInstance(context).CLOUD_CARDS_DEVICE_CLIENT, TAG));
    }

    public PeriodicSyncScheduler(final Context context,
                                 final MetricReporter minervaMetricReporter,
                                 final JobScheduler jobScheduler,
                                 final RemoteSettingsAccess remoteSettingsAccess) {

        this.context = context;
        this.minervaMetricReporter = minervaMetricReporter;
        this.jobScheduler = jobScheduler;
        this.remoteSettingsAccess = remoteSettingsAccess;
    }

    /**
     * This registers the periodic sync job with the {@link JobScheduler} unless an identical
     * job is already pending.
     * @return {@code true} if the job was scheduled, {@code false} otherwise
     */
    public boolean schedule() {
        // Without a JobScheduler no job can be scheduled, so the method returns false if warnOrDie
        // returns.
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            RuntimeUtils.warnOrDie(TAG, "Null JobScheduler in " + context);
            return false;
        }

        // The id comes from JobServices for this action and reason, so each call builds a job with
        // the same id and findJob can match it against the pending one.
        int jobId = JobServices.getInstance()
                .getJobId(JobServices.Action.PERIODIC_SYNC_EVENT,
                        JobServices.Reason.PERIODIC_SYNC_TRIGGER).getId();
        ComponentName componentName = new ComponentName(context, PeriodicSyncJob.class);

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Scheduling FireCardServiceDeviceClient periodic sync job");
        }

        // With the default of 60 minutes, the period is 3,600,000 ms.
        long periodicSyncMs = TimeUnit.MINUTES.toMillis(
                remoteSettingsAccess.getLong(
                        "periodic_sync_interval_minutes", 60));

        final JobInfo info = new JobInfo.Builder(jobId, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                .setPeriodic(periodicSyncMs)
                .setPersisted(true)
                .build();

        JobComparison jobComparison = findJob(info);

        // An identical pending job is left as it is, and false is returned without calling
        // schedule.
        if (jobComparison.result.equals("JOB_EXISTS")) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, jobComparison.toString());
            }
            return false;
        }

        // Reached for NEW_JOB or JOB_CHANGED. Scheduling with an id that is already pending
        // replaces that job.
        int result = jobScheduler.schedule(info);
        if (result != JobScheduler.RESULT_SUCCESS) {
            logAndReportMetrics(false, jobComparison);
            Log.wtf(TAG, String.format("Failed to schedule periodic sync job, result:%d", result));
            return false;
        }

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, String.format("Job scheduled with period %d ms", periodicSyncMs));
        }
        logAndReportMetrics(true, jobComparison);
        return true;
    }

    /**
     * Only a failure sends a metric, JOB_SCHEDULING_FAILED. A success only logs the comparison,
     * which tells whether the job was new or changed.
     */
    private void logAndReportMetrics(final boolean jobScheduled,
                                    final JobComparison jobComparison) {
        if (!jobScheduled) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("Job scheduling %d failed", jobComparison.jobId));
            }

            Metrics.reportMetric(minervaMetricReporter,
                    new EventMetric(PeriodicSyncScheduler.COMPONENT,
                            JobServices.Action.PERIODIC_SYNC_EVENT.toString())
                            .addTrigger(JobServices.Reason.PERIODIC_SYNC_TRIGGER.toString())
                            .addStatus("JOB_SCHEDULING_FAILED"), TAG);
        } else {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, jobComparison.toString());
            }
        }
    }

    /**
     * Finds the pending job with the same id as the new job and compares the two
     * in {@link JobComparison#compareJobInfo}.
     */
    private JobComparison findJob(JobInfo newJobInfo) {
        // Scans every pending job and compares the first one whose id matches the new job.
        Iterator<JobInfo> iterator = jobScheduler.getAllPendingJobs().iterator();
        while (iterator.hasNext()) {
            JobInfo oldJobInfo = iterator.next();
            if (newJobInfo.getId() != oldJobInfo.getId()) {
                continue;
            }
            return new JobComparison(newJobInfo, oldJobInfo);
        }
        // No pending job has this id, so the comparison reports NEW_JOB.
        return new JobComparison(newJobInfo, null);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface JobResult {}
}
