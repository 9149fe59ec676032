package com.amazon.firelauncher.sis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.amazon.firelauncher.services.JobServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ad-system registration: once the manager is reached (as the ads context does at launcher
 * start), it schedules its daily sync job on unmetered networks, persisted across reboots.
 */
@RunWith(RobolectricTestRunner.class)
public class SisSyncJobTest {

    /** An earlier test class may have configured the cloud client; the application does it again. */
    @org.junit.BeforeClass
    public static void resetCloudClientConfiguration() throws Exception {
        reset("com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration");
    }

    /** The application and these singletons are made once per process; the next test's application makes them again. */
    @org.junit.After
    public void resetProcessState() throws Exception {
        reset("com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration");
        reset("com.amazon.firelauncher.sis.SisManager");
    }

    private static void reset(final String className) throws Exception {
        final java.lang.reflect.Field field = Class.forName(className).getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void managerStartSchedulesDailyRegistrationJob() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        SisManager.getInstance(app);

        final JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        final int id = JobServices.getInstance().getJobId(JobServices.Action.SIS_SYNC, JobServices.Reason.PERIODIC).getId();
        JobInfo job = null;
        for (int i = 0; i < 200 && job == null; i++) {
            job = scheduler.getPendingJob(id);
            Thread.sleep(20);
        }
        assertNotNull(job);
        assertEquals(SisSyncJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        assertTrue(job.isPersisted());
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.getNetworkType());
    }
}
