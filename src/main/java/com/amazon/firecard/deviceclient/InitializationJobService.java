package com.amazon.firecard.deviceclient;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.concurrent.TimeUnit;

/**
 * Job which triggers {@link CardProducer.Event#CLIENT_CONFIG_INITIALIZED} after the client
 * configuration has been initialized.
 *
 * <p>
 * In order to have this scheduled, call {@link #schedule(Context)}.
 *
 */
public class InitializationJobService extends JobService {

    private static final String TAG = FireLog.getTag(InitializationJobService.class);

    /**
     * 10 s, used as both the earliest start and the deadline, so the job runs at a fixed delay.
     */
    private static final long SCHEDULE_DELAY = TimeUnit.SECONDS.toMillis(10);
    private final CardProducer.Factory cardProducerFactory;

    /**
     * Schedules the initialization job.
     *
     * @param context the context of the application through which the service will be started
     */
    public static void schedule(final Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // If warnOrDie returns, the job is simply not scheduled.
        if (jobScheduler == null) {
            RuntimeUtils.warnOrDie(TAG, "Null JobScheduler in " + context);
            return;
        }
        // The id is looked up from JobServices rather than hard-coded, so it matches the
        // CLIENT_CONFIG_INITIALIZED registration.
        final int jobId = JobServices.getInstance().getJobId(
                JobServices.Action.CARD_PRODUCER_EVENT,
                JobServices.Reason.CLIENT_CONFIG_INITIALIZED).getId();
        ComponentName serviceName = new ComponentName(context,InitializationJobService.class);

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Scheduling FireCardServiceDeviceClient initialization job in " +
                    SCHEDULE_DELAY + " ms");
        }

        // The job waits for any network, but once the deadline passes it runs even without one.
        // Scheduling with the same id replaces a pending job.
        JobInfo.Builder builder = new JobInfo.Builder(jobId, serviceName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        // Run after a fixed delay: minimum latency and override deadline are the same.
        if (jobScheduler.schedule(
                builder.setOverrideDeadline(SCHEDULE_DELAY).setMinimumLatency(SCHEDULE_DELAY).build()
            ) != JobScheduler.RESULT_SUCCESS) {
            Log.wtf(TAG, "Failed to schedule initialization job. DeviceContext might be out-of-date.");
        }
    }

    public InitializationJobService() {
        // default dependencies
        this(new CardProducer.SingletonFactory());
    }

    /**
     * Only for unit testing purposes
     */
    InitializationJobService(final CardProducer.Factory cardProducerFactory) {
        this.cardProducerFactory = cardProducerFactory;
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        // The event is handled off the main thread. jobFinished is called from the worker once
        // handling ends.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... voids) {
                // Trigger CLIENT_CONFIG_INITIALIZED event here so that producer can handle whatever
                // is necessary upon initialization
                cardProducerFactory.create(getApplication())
                        .handleEvent(CardProducer.Event.CLIENT_CONFIG_INITIALIZED);

                // false means no reschedule, even if handling the event failed.
                jobFinished(jobParameters, false);
                return null;
            }
        }.execute();

        // returns true because the service will spawn a thread to do the work
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters jobParameters) {
        // true asks the system to reschedule the job if it stops before jobFinished. The running
        // AsyncTask is not cancelled.
        return true;
    }

}
