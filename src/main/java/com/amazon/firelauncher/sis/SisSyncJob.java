/*
 * Schedules the daily SIS sync with the platform job scheduler. The job runs SisSyncJobService
 * once a day, only on an unmetered network, and is persisted across reboots. Its id comes from the
 * shared job registry under the SIS_SYNC action and the PERIODIC reason. Each run is recorded as
 * an application event metric with a periodic trigger.
 */
package com.amazon.firelauncher.sis;

import static android.app.job.JobInfo.NETWORK_TYPE_UNMETERED;
import static com.amazon.firelauncher.services.JobServices.Action.SIS_SYNC;
import static com.amazon.firelauncher.services.JobServices.Reason.PERIODIC;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.job.PeriodicJob;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporterProvider;

import java.util.concurrent.TimeUnit;

public class SisSyncJob extends PeriodicJob {
    private static final String TAG = FireLog.getTag(SisSyncJob.class);

    /**
     * One day, or 86,400,000 ms, used as the periodic interval.
     */
    private static final long JOB_INTERVAL_MILLIS = TimeUnit.DAYS.toMillis(1);

    public SisSyncJob(Context context) {
        super(context,
              MetricReporterProvider.getMetricReporter(context),
              TAG);
    }

    @Override
    protected JobInfo getJobInfo() {
        // jobServices and context are inherited. A fixed registry id means that, under
        // JobScheduler, scheduling with it replaces any earlier job that has the same id.
        int id = jobServices.getJobId(SIS_SYNC, PERIODIC).getId();
        return new JobInfo.Builder(id, new ComponentName(context, SisSyncJobService.class))
                .setPeriodic(JOB_INTERVAL_MILLIS)
                .setRequiredNetworkType(NETWORK_TYPE_UNMETERED)
                .setPersisted(true)
                .build();
    }

    @Override
    protected EventMetric getEventMetric() {
        return new EventMetric(MetricsComponent.APPLICATION.toString(), SIS_SYNC.toString())
                .addTrigger(PERIODIC.toString());
    }
}
