/*
 * Checks that the launcher relays a location-permission answer to the service that asked for it. A
 * custom shadow of the platform job scheduler records each job and its work item in two parallel
 * static lists, which are cleared before each test. The test starts the launcher from HOME and
 * delivers a request intent naming the weather refresh service and its job id. It then grants the
 * permission and calls onRequestPermissionsResult itself. Finally it scans the recorded jobs for
 * that service to read the answer intent. The hooks reset a preferences field and a client
 * configuration field by reflection.
 */
package com.amazon.firelauncher;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration;
import com.amazon.heroshoveler.weather.JobIntentServices;
import com.amazon.heroshoveler.weather.WeatherRefreshService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The location-permission prompt a producer asks for (the weather card's action,
 * sent to the Launcher) returns its answer to that producer's service as enqueued work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherLocationPermissionTest.RecordingJobScheduler.class)
public class LauncherLocationPermissionTest {

    /** Keeps the work enqueued with each job, which Robolectric's scheduler drops. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * JOBS and WORK are parallel: index i of each comes from the same enqueue call. Being
         * static, they outlive each test and must be cleared together.
         */
        static final List<JobInfo> JOBS = new ArrayList<>();
        static final List<JobWorkItem> WORK = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(final JobInfo job, final JobWorkItem work) {
            JOBS.add(job);
            WORK.add(work);
            // Delegating keeps the base shadow's own handling and return value, so the launcher
            // sees the same result as without recording.
            return super.enqueue(job, work);
        }
    }

    @Before
    public void resetPreferenceSingleton() throws Exception {
        setStatic(LauncherPreferenceManager.class, "sharedPreferencesInstance", null);
        // Clearing both lists together keeps them aligned and drops jobs enqueued by earlier
        // tests.
        RecordingJobScheduler.JOBS.clear();
        RecordingJobScheduler.WORK.clear();
    }

    /** The application configures the cloud client once per process; lets the next test's application do it again. */
    @After
    public void resetCloudClientConfiguration() throws Exception {
        setStatic(FireCardServiceClientConfiguration.class, "instance", null);
    }

    @Test
    public void grantedPermissionIsSentToTheWeatherService() {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo resolved = app.getPackageManager().resolveActivity(home, 0);
        home.setComponent(new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name));
        final ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class, home).setup();
        final Launcher launcher = controller.get();
        settle();

        // The request as the weather card's action sends it.
        final int jobId = JobIntentServices.getId(WeatherRefreshService.class);
        // The explicit component plus the three response extras tell the launcher where to send
        // the answer: package, service class and job id.
        controller.newIntent(new Intent("com.amazon.firelauncher.REQUEST_LOCATION_PERMISSION")
                .setComponent(new ComponentName("com.amazon.firelauncher", "com.amazon.firelauncher.Launcher"))
                .putExtra("com.amazon.firelauncher.RESPONSE_SERVICE_PACKAGE", app.getPackageName())
                .putExtra("com.amazon.firelauncher.RESPONSE_SERVICE_CLASS", WeatherRefreshService.class.getName())
                .putExtra("com.amazon.firelauncher.EXTRA_RESPONSE_JOB_ID", jobId));
        settle();
        // Robolectric records the request instead of showing a dialog; its request code and
        // permissions are passed back below.
        final ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);

        // The user allows it; the system hands the answer back to the Launcher.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Called by hand because Robolectric does not answer a permission request on its own.
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        settle();

        final List<Intent> answers = new ArrayList<>();
        // Only jobs for the weather service count, since other jobs may be enqueued while the
        // launcher starts. The same index i reads the matching work item.
        for (int i = 0; i < RecordingJobScheduler.JOBS.size(); i++) {
            if (RecordingJobScheduler.JOBS.get(i).getService().equals(new ComponentName(app, WeatherRefreshService.class))) {
                assertEquals(jobId, RecordingJobScheduler.JOBS.get(i).getId());
                answers.add(RecordingJobScheduler.WORK.get(i).getIntent());
            }
        }
        // Exactly one answer: a missing or repeated enqueue for the service fails here.
        assertEquals(1, answers.size());
        final Intent answer = answers.get(0);
        assertEquals("com.amazon.firelauncher.HANDLE_LOCATION_PERMISSION_RESPONSE", answer.getAction());
        // A granted permission is expected to come back with the status "allowed".
        assertEquals("allowed", answer.getStringExtra("com.amazon.firelauncehr.RESPONSE_STATUS"));
    }

    /**
     * Four 500 ms steps move the looper clock 2 seconds in all.
     */
    private static void settle() {
        for (int i = 0; i < 4; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Finds only fields declared on the given class; the null receiver works only for static
     * fields.
     */
    private static void setStatic(final Class<?> type, final String name, final Object value) throws Exception {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
