package com.amazon.firelauncher.images.prefetcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.net.Uri;

import com.amazon.firelauncher.services.JobServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The image prefetch: the launcher, once started, watches the card agent's provider, and a card
 * change there schedules the prefetch job.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefetchTriggerTest {

    /** An earlier test class may have configured the cloud client; the application does it again. */
    @org.junit.BeforeClass
    public static void resetCloudClientConfiguration() throws Exception {
        reset("com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration");
    }

    /** The application and these singletons are made once per process; the next test's application makes them again. */
    @org.junit.After
    public void resetProcessState() throws Exception {
        reset("com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration");
        reset("com.amazon.firelauncher.images.prefetcher.PrefetchTrigger");
    }

    private static void reset(final String className) throws Exception {
        final java.lang.reflect.Field field = Class.forName(className).getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private static JobInfo waitForJob(final JobScheduler scheduler, final int id) throws InterruptedException {
        // Bounded, in real time: the trigger starts on the main looper and schedules from the agent's threads.
        for (int i = 0; i < 500; i++) {
            final JobInfo job = scheduler.getPendingJob(id);
            if (job != null) {
                return job;
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void cardChangeSchedulesPrefetchJob() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        final int id = JobServices.getInstance().getJobId(JobServices.Action.IMAGE_PREFETCH_EVENT,
                JobServices.Reason.CDA_CHANGE).getId();

        // At start the trigger takes pending changes for granted and schedules once.
        final JobInfo first = waitForJob(scheduler, id);
        assertNotNull(first);
        assertEquals(PrefetchJobService.class.getName(), first.getService().getClassName());

        // The job ran; later a card of the card agent changes.
        scheduler.cancel(id);
        PrefetchTrigger.getInstance(app).onPrefetchEnd(System.currentTimeMillis(), true);
        for (int i = 0; i < 100 && PrefetchTrigger.getInstance(app).cdaObserver == null; i++) {
            Thread.sleep(20);
        }
        app.getContentResolver().notifyChange(
                Uri.parse("content://com.amazon.firecard.deviceagent.provider/cards/com.example/1"), null);
        assertNotNull(waitForJob(scheduler, id));
    }
}
