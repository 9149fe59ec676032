/*
 * Checks the database status job end to end. setUp replaces the metrics reporter singleton with
 * one built for this test's application. sentMetrics drains the reporter's background looper and
 * collects the "MinervaClient" log lines as the sent events, and find returns the first line
 * containing every given part. The test creates its own database with a 100-byte journal and
 * schedules the job. It checks the pending periodic job and its NEW_JOB metric, then starts the
 * service directly and polls until the folder-size metric appears before checking database and
 * file sizes.
 */
package com.amazon.firelauncher.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.firelauncher.services.JobServices;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MinervaMetricReporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The daily database-status job: the launcher schedules it with the job scheduler, and its job
 * service reports the size of each database file, each database and the folder to the metrics client.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseStatusReportJobTest {

    /** An earlier test class may have configured the cloud client; the application does it again. */
    @org.junit.BeforeClass
    public static void resetCloudClientConfiguration() throws Exception {
        reset("com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration");
    }

    /** The application and these singletons are made once per process; the next test's application makes them again. */
    @org.junit.After
    public void resetProcessState() throws Exception {
        reset("com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration");
    }

    /**
     * Sets the named class's static "instance" field to null by reflection; it throws if the class
     * or field cannot be found.
     */
    private static void reset(final String className) throws Exception {
        final java.lang.reflect.Field field = Class.forName(className).getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private Application app;
    private MinervaMetricReporter reporter;

    @Before
    public void setUp() throws Exception {
        // The singleton is cleared before the reporter is fetched, so getMetricReporter builds a
        // new reporter bound to this test's application.
        final java.lang.reflect.Field instance = MinervaMetricReporter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // The next line casts to the Minerva reporter, so the system library is registered first
        // to make the device appear to offer the metrics service.
        shadowOf(app.getPackageManager()).addSystemSharedLibraryName("com.fireos.sdk.minerva");
        reporter = (MinervaMetricReporter) MetricReporterProvider.getMetricReporter(app);
        // Logs are cleared after the reporter is made, so only events logged from here on are
        // collected.
        ShadowLog.clear();
    }

    /** Sent metric events, after the reporter's thread has handed them to the metrics client. */
    private List<String> sentMetrics() {
        try {
            final java.lang.reflect.Field handler = MinervaMetricReporter.class.getDeclaredField("backgroundHandler");
            handler.setAccessible(true);
            // idleFor advances that looper's clock by one second and runs the tasks now due, so
            // queued events reach the client before the log is read.
            shadowOf(((android.os.Handler) handler.get(reporter)).getLooper()).idleFor(Duration.ofSeconds(1));
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
        final List<String> sent = new ArrayList<>();
        for (final ShadowLog.LogItem item : ShadowLog.getLogsForTag("MinervaClient")) {
            sent.add(item.msg);
        }
        return sent;
    }

    private static String find(final List<String> metrics, final String... parts) {
        for (final String metric : metrics) {
            // all starts true and is ANDed with each contains(). For example, the parts
            // "DB_FOLDER_SIZE" match any line naming that metric. With no parts at all, the first
            // line is returned.
            boolean all = true;
            for (final String part : parts) {
                all &= metric.contains(part);
            }
            if (all) {
                return metric;
            }
        }
        // Null means no line matched, which the callers' assertNotNull reports.
        return null;
    }

    @Test
    public void jobIsScheduledAndItsServiceReportsDatabaseSizes() throws Exception {
        // A database of its own: the app's own databases grow while the test runs.
        final SQLiteDatabase db = app.openOrCreateDatabase("status_report_test.db", Context.MODE_PRIVATE, null);
        // Creating a table writes the schema, so the database file has content before its size is
        // read.
        db.execSQL("CREATE TABLE IF NOT EXISTS t (x TEXT)");
        db.close();
        // The parent of any database path is the folder that openOrCreateDatabase used above.
        final File folder = app.getDatabasePath("CardDeviceAgentDB").getParentFile();
        // This 100-byte journal is added to the expected database total below.
        try (FileOutputStream out = new FileOutputStream(new File(folder, "status_report_test.db-journal"))) {
            out.write(new byte[100]);
        }
        // The size is read after close(), so it is the size on disk.
        final long mainSize = new File(folder, "status_report_test.db").length();

        assertTrue(new DatabaseStatusReportJob(app, reporter).schedule());

        final JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The id is derived from the same action, reason and DATABASE target, so getPendingJob can
        // find the scheduled job.
        final int jobId = JobServices.getInstance().getJobId(JobServices.Action.STATUS_REPORT,
                JobServices.Reason.PERIODIC, new JobServices.Target[]{JobServices.Target.DATABASE}).getId();
        final JobInfo job = scheduler.getPendingJob(jobId);
        assertNotNull(job);
        assertTrue(job.isPeriodic());
        assertEquals(DatabaseStatusReportJobService.class.getName(), job.getService().getClassName());
        // Scheduling alone sends a metric naming the STATUS_REPORT action and NEW_JOB.
        assertNotNull(find(sentMetrics(), "ACTION=STATUS_REPORT", "NEW_JOB"));

        // The scheduler runs the job: its service reports on its own thread.
        final DatabaseStatusReportJobService service =
                Robolectric.buildService(DatabaseStatusReportJobService.class).create().get();
        // The service runs the report off the calling thread, so the result is polled below rather
        // than read at once.
        service.onStartJob(null);
        String folderMetric = null;
        // Polls up to 100 times at 50 ms, about 5 s; each sentMetrics() call also drains the
        // reporter's looper.
        for (int i = 0; i < 100 && folderMetric == null; i++) {
            Thread.sleep(50);
            folderMetric = find(sentMetrics(), "DB_FOLDER_SIZE");
        }
        assertNotNull(folderMetric);
        // Collected again so the checks below see every event sent up to now.
        final List<String> sent = sentMetrics();
        // The journal counts toward its database.
        final String dbSize = find(sent, "DB_SIZE", "status_report_test.db");
        assertNotNull(sent.toString(), dbSize);
        // The expected value is mainSize plus the 100-byte journal. For example, a 4096-byte file
        // gives 4196, accepted as either "4196.0" or "4196".
        assertTrue(dbSize, dbSize.contains(String.valueOf((double) (mainSize + 100)))
                || dbSize.contains(String.valueOf(mainSize + 100)));
        // The journal is also reported on its own, as a single file size.
        assertNotNull(find(sent, "DB_FILE_SIZE", "status_report_test.db-journal"));
    }
}
