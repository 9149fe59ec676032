/*
 * Retries a CardProducer event once an unmetered network is up, when an earlier attempt returned
 * NO_WIFI. scheduleIfNeeded decides whether to retry and keeps scheduling off the main thread.
 * scheduleInBackground stores the event payload plus the event name as job extras and skips the
 * work when a job with the same id is already pending. When the system runs the job, onStartJob
 * rebuilds the event and intent, replays them through a CardProducer and reports a metric on
 * failure. cancelPendingJobs drops pending retry jobs.
 */
package com.amazon.firecard.deviceclient.jobs;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.PersistableBundle;
import android.util.Log;

import com.amazon.firecard.deviceclient.CallResult;
import com.amazon.firecard.deviceclient.CardProducer;
import com.amazon.firecard.deviceclient.JobServices;
import com.amazon.firecard.deviceclient.utils.BundlesUtil;
import com.amazon.firecard.deviceclient.utils.Metrics;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;

import java.util.ArrayList;

public class NetworkRetryJobService extends JobService {
    public static final String KEY_EVENT = "eventToRetry";
    private static final String TAG = FireLog.getTag(NetworkRetryJobService.class);
    private final CardProducer.Factory cardProducerFactory;
    /**
     * Null when built with the public constructor, and obtained lazily on the first failure.
     */
    private MetricReporter metricReporter;

    public NetworkRetryJobService() {
        this(new CardProducer.SingletonFactory(), null);
    }

    NetworkRetryJobService(final CardProducer.Factory cardProducerFactory, MetricReporter metricReporter) {
        this.cardProducerFactory = cardProducerFactory;
        this.metricReporter = metricReporter;
    }

    /**
     * Returning true tells the system that the work goes on in another thread; the jobFinished
     * call in doInBackground ends it.
     */
    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        // Handle the retried event off the main thread
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... ignore) {
                CardProducer cardProducer = cardProducerFactory.create(getApplication());
                PersistableBundle jobBundle = jobParameters.getExtras();
                String eventString = jobBundle.getString(KEY_EVENT);
                // The event name is removed so that toIntent rebuilds only the original payload
                // extras.
                jobBundle.remove(KEY_EVENT);
                Intent eventPayload = BundlesUtil.toIntent(jobBundle);
                try {
                    // valueOf throws on a null or unknown name; that exception, or any from
                    // handleEvent, lands in the catch and is logged with wtf.
                    CardProducer.Event event = CardProducer.Event.valueOf(eventString);
                    FireLog.i(TAG, "Starting FireCardServiceDeviceClient retry job for event " + event);
                    CallResult result = cardProducer.handleEvent(event, eventPayload);
                    // Any result other than SUCCESS, including another NO_WIFI, counts as a failed
                    // retry.
                    if (result != CallResult.SUCCESS) {
                        reportRetryFailureMetric();
                    }
                } catch (Exception e) {
                    Log.wtf(TAG, "Unknown event: " + eventString, e);
                }
                // Passing false means the system never reschedules this job, whether handling
                // succeeded, failed or threw.
                jobFinished(jobParameters, false);
                return null;
            }
        };
        task.execute();
        return true;
    }

    /**
     * Report a metric indicating that the retry job failed
     */
    void reportRetryFailureMetric() {
        String sourceJobActionResult = String.format("%s:%s", "NETWORK_RETRY_JOB", "FAILED");

        // report metric
        if (metricReporter == null) {
            // lazily obtain the reporter
            metricReporter = MetricReporterProvider.getMetricReporter(getApplicationContext());
        }
        EventMetric retryFailedMetric = new EventMetric("FireCardServiceDeviceClient", "NETWORK_RETRY_JOB");
        Metrics.reportMetric(metricReporter, retryFailedMetric.addStatus("FAILED"), TAG);
    }

    public static void scheduleIfNeeded(final CallResult result, final Context context,
            final CardProducer.Event event, final Intent eventPayload) {
        // A retry needs both NO_WIFI and a non-null job reason, since the reason picks the job id;
        // a SUCCESS result, or an event with a null reason, schedules nothing.
        boolean needsRetry = result == CallResult.NO_WIFI && event.getJobReason() != null;
        if (needsRetry) {
            // From the main thread, the scheduling runs in an AsyncTask; from any other thread it
            // runs directly on that thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Schedule off the main thread
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(final Void... ignore) {
                        scheduleInBackground(context, event, eventPayload);
                        return null;
                    }
                }.execute();
            } else {
                scheduleInBackground(context, event, eventPayload);
            }
        }
    }

    static boolean scheduleInBackground(final Context context, final CardProducer.Event event,
            final Intent eventPayload) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            RuntimeUtils.warnOrDie(TAG, "Null JobScheduler in " + context);
            return false;
        }
        // Events that share a job reason share one id, so a pending job for any of them makes this
        // call return false.
        int jobId = JobServices.getInstance().getJobId(JobServices.Action.RETRY_ON_NETWORK, event.getJobReason()).getId();
        for (JobInfo pendingJob : jobScheduler.getAllPendingJobs()) {
            if (pendingJob.getId() == jobId) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Skipping retry. Another job already scheduled for event " + event);
                }
                return false;
            }
        }

        ComponentName innerComponentName = new ComponentName(context, NetworkRetryJobService.class);
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Scheduling network retry job for event " + event);
        }
        // JobInfo extras take a PersistableBundle; KEY_EVENT rides alongside the payload so
        // onStartJob can recover it and strip it again.
        PersistableBundle jobBundle = BundlesUtil.toPersistableBundle(eventPayload);
        jobBundle.putString(KEY_EVENT, event.toString());
        // NETWORK_TYPE_UNMETERED holds the job back until an unmetered connection is available,
        // which fits the NO_WIFI trigger.
        JobInfo jobInfo = new JobInfo.Builder(jobId, innerComponentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                .setExtras(jobBundle)
                .build();
        if (jobScheduler.schedule(jobInfo) != JobScheduler.RESULT_SUCCESS) {
            Log.wtf(TAG, "Failed to schedule retry job");
        }
        // true means that a schedule call was made; a non-success result from it is only logged.
        return true;
    }


    /**
     * Collects the retry id of each event that has a job reason, then cancels each pending job
     * with a matching id; pending jobs with other ids stay.
     */
    public static void cancelPendingJobs(final Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ArrayList<Integer> retryJobIds = new ArrayList<>();
        for (CardProducer.Event event : CardProducer.Event.values()) {
            if (event.getJobReason() != null) {
                int retryJobId = JobServices.getInstance()
                        .getJobId(JobServices.Action.RETRY_ON_NETWORK, event.getJobReason()).getId();
                retryJobIds.add(retryJobId);
            }
        }
        for (JobInfo pendingJob : jobScheduler.getAllPendingJobs()) {
            int id = pendingJob.getId();
            if (retryJobIds.contains(id)) {
                jobScheduler.cancel(id);
            }
        }
    }

    @Override
    public boolean onStopJob(final JobParameters jobParameters) {
        // Returning true asks the system to reschedule the job if it is stopped before
        // jobFinished, for example when the unmetered network drops.
        return true;
    }
}
