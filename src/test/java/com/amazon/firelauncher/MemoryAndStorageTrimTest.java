package com.amazon.firelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.Fragment;

import com.amazon.firelauncher.templatedatasources.LauncherTestCards;
import com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration;
import com.amazon.firelauncher.download.DownloadDataManager;
import com.amazon.firelauncher.images.LauncherSicsCache;
import com.amazon.firelauncher.images.storage.LowStorageReceiver;
import com.amazon.firelauncher.tabs.DaliForYouFragment;
import com.amazon.firelauncher.utils.IoUtils;
import com.amazon.sics.FileIdentifiers;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.SicsImageState;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Low memory and low storage (survey p3a, "Disk cache upkeep ... trim on low storage", and the Launcher's
 * trim of its pages): the home screen started from the HOME intent and sent to the background drops the
 * For You page's tab contents on TRIM_MEMORY_COMPLETE (not on a lower level) and builds them again when it
 * is back; the system's low-storage broadcast has the image cache evict the downloads its LRU list tracks
 * once the cache holds more than half its size, and nothing below that.
 */
@RunWith(RobolectricTestRunner.class)
public class MemoryAndStorageTrimTest {
    /** The job id of the low-storage work: job 2 of the app's job space 3 (services.JobServices). */
    private static final int LOW_STORAGE_JOB = (3 << 16) | 2;

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        setStatic(LauncherPreferenceManager.class, "sharedPreferencesInstance", null);
        // Queued work keeps the job scheduler of the application that first queued it.
        final Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    /** The image cache, the download tracker and the cloud client are kept per process; the next test's app makes them again. */
    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop(0);
        }
        LauncherSicsCache.tearDown();
        setStatic(FireCardServiceClientConfiguration.class, "instance", null);
        setStatic(DownloadDataManager.class, "instance", null);
    }

    @Test
    public void completeTrimInTheBackgroundDropsForYouTabsUntilTheLauncherIsBack() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        LauncherTestCards.putDownloadService();
        final Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo resolved = app.getPackageManager().resolveActivity(home, 0);
        home.setComponent(new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name));
        final ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class, home).setup();
        final Launcher launcher = controller.get();
        settle();
        assertTrue(forYouTabs(launcher).contains("FOR_YOU_ALL"));

        // In the background, a trim below TRIM_MEMORY_COMPLETE keeps the pages; COMPLETE drops the tab contents.
        controller.pause().stop();
        launcher.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        settle();
        assertTrue(forYouTabs(launcher).contains("FOR_YOU_ALL"));
        launcher.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        settle();
        assertFalse(forYouTabs(launcher).contains("FOR_YOU_ALL"));

        // Back on screen, the page builds its selected tab again.
        controller.restart().resume();
        settle();
        assertTrue(forYouTabs(launcher).contains("FOR_YOU_ALL"));
    }

    @Test
    public void lowStorageBroadcastEvictsTrackedDownloadsOnlyAboveTheLowStorageThreshold() throws Exception {
        final LauncherApp app = (LauncherApp) RuntimeEnvironment.getApplication();
        final LauncherSicsCache cache = LauncherSicsCache.getInstance(app);
        await(cache::isReady);
        // A card image the cache downloaded and keeps on disk, as it does for cards next to the one on screen.
        final IFileIdentifier cover = FileIdentifiers.valueOf(imageServer() + "/cover.jpg", 0L);
        final ISicsImage image = cache.get(cover);
        cache.startTransaction();
        image.requestImageState(SicsImageState.Downloaded);
        cache.commitTransaction();
        final File downloads = new File(app.getFilesDir(), "thumbnails1");
        final File downloaded = new File(downloads, cover.getDlFilename());
        await(downloaded::isFile);
        // The cache notes a new download in its LRU list on its background thread.
        final CountDownLatch noted = new CountDownLatch(1);
        IoUtils.getSerialExecutor().execute(noted::countDown);
        assertTrue(noted.await(30, TimeUnit.SECONDS));

        // Well below half the disk cache size (image_disk_storage_threshold, 100 MB), nothing is evicted.
        lowStorage(app);
        settle();
        assertTrue(downloaded.isFile());

        // Above it, the tracked download goes; files the LRU list does not know stay.
        final File other = new File(downloads, "untracked");
        try (RandomAccessFile file = new RandomAccessFile(other, "rw")) {
            file.setLength(60L << 20);
        }
        lowStorage(app);
        await(() -> !downloaded.exists());
        assertTrue(other.isFile());
    }

    /**
     * Sends the system's low-storage broadcast and runs the work the app queues for it (job space 3, job 2) as
     * JobIntentService does: onHandleWork on a worker thread.
     */
    private static void lowStorage(final Application app) throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        settle();
        final JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        final JobInfo job = scheduler.getPendingJob(LOW_STORAGE_JOB);
        assertNotNull("no low-storage work queued", job);
        assertEquals(LowStorageReceiver.LowStorageService.class.getName(), job.getService().getClassName());
        scheduler.cancel(LOW_STORAGE_JOB);
        final LowStorageReceiver.LowStorageService service =
                Robolectric.buildService(LowStorageReceiver.LowStorageService.class).create().get();
        final Method onHandleWork = LowStorageReceiver.LowStorageService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        final Intent work = new Intent(Intent.ACTION_DEVICE_STORAGE_LOW)
                .setClassName(app, LowStorageReceiver.LowStorageService.class.getName());
        final Throwable[] failure = new Throwable[1];
        final Thread worker = new Thread(() -> {
            try {
                onHandleWork.invoke(service, work);
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        worker.start();
        worker.join(TimeUnit.SECONDS.toMillis(30));
        assertFalse("low-storage work did not finish", worker.isAlive());
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /** A local image host answering every path with a small image body. */
    private String imageServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            final byte[] body = new byte[2048];
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** The tags of the For You page's tab contents. */
    private static List<String> forYouTabs(final Launcher launcher) {
        final List<String> tags = new ArrayList<>();
        for (final Fragment fragment : launcher.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DaliForYouFragment) {
                for (final Fragment child : fragment.getChildFragmentManager().getFragments()) {
                    tags.add(child.getTag());
                }
            }
        }
        return tags;
    }

    /** Runs the main looper (bounded) until the condition holds, at most 30 s. */
    private static void await(final Callable<Boolean> condition) throws Exception {
        final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!condition.call()) {
            assertTrue("condition not met in time", System.nanoTime() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }


    private static void settle() {
        // Bounded: the launcher runs endless animations.
        for (int i = 0; i < 6; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }

    private static void setStatic(final Class<?> type, final String name, final Object value) throws Exception {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
