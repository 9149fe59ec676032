package com.amazon.firelauncher.images;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings;
import com.amazon.firelauncher.images.launcherscheme.ContentSchemeResolver;
import com.amazon.firelauncher.images.launcherscheme.LauncherSchemeResolver;
import com.amazon.firelauncher.images.launcherscheme.SectionIconSchemeResolver;
import com.amazon.firelauncher.images.sics.wrapper.SicsCacheWrapper;
import com.amazon.firelauncher.images.storage.DiskCache;
import com.amazon.firelauncher.images.storage.DiskLruSicsCache;
import com.amazon.firelauncher.images.storage.DownloadCacheClearer;
import com.amazon.firelauncher.images.storage.LruTracker;
import com.amazon.firelauncher.images.storage.WriteBehindLruTracker;
import com.amazon.firelauncher.images.sics.util.SimpleSicsObserver;
import com.amazon.firelauncher.utils.Systrace;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.ISicsConfig;
import com.amazon.sics.SicsCaches;
import com.amazon.sics.SicsConfigs;
import com.amazon.sics.SicsException;
import com.amazon.sics.SicsMode;
import com.amazon.sics.SicsNotReadyException;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Wraps an {@link ISicsCache} and exposes it as a {@link DiskCache} when the wrapped cache is one.
 *
 * <p> Lets callers off the main thread block until the cache is ready.
 */
public class LauncherSicsCache extends SicsCacheWrapper implements DiskCache {
    private static final String TAG = FireLog.getTag(LauncherSicsCache.class);
    private static LauncherSicsCache instance;

    public static final TimeUnit DEFAULT_READY_TIMEOUT_UNIT = TimeUnit.SECONDS;
    public static final long DEFAULT_READY_TIMEOUT = 3L;
    public static final int AVAILABLE_IMAGES_COUNT = 800;
    public static final String THUMBNAIL_DIR_NAME = "thumbnails";
    public static final String THUMBNAIL_DIR_VERSION = "1";

    /**
     * Boolean flag which is {@code true} whenever {@link #cacheReadyLatch} is counted all the
     * way down. Persists the state to be
     * able to quickly check whether it's ready or not.
     */
    private volatile boolean cacheReady = false;
    /**
     * Latch with a count of 1 that is counted down once SICS is ready, either immediately on
     * construction or via a registered observer. Callers off the main thread can call
     * {@link #awaitReady()} to wait for it, or just start using the cache and handle its
     * {@link #isReady()} false results if needed.
     */
    private final CountDownLatch cacheReadyLatch;
    private final DiskCache wrappedDiskCache;
    private static Handler lruHandler;

    public LauncherSicsCache(ISicsCache cache) {
        super(cache);
        cacheReadyLatch = new CountDownLatch(1);
        if (cache instanceof DiskCache) {
            wrappedDiskCache = (DiskCache) cache;
        } else {
            wrappedDiskCache = null;
        }
        // The latch is counted down here if the cache is already ready. Otherwise an observer
        // counts it down later, so awaitReady() can return as soon as construction finishes.
        checkReady();
    }

    /**
     * Used internally for creating the {@link ISicsCache} instance which we use in
     * {@link LauncherSicsCache}.
     */
    public interface SicsCacheFactory {
        ISicsCache createCache(final Context context);
    }

    /**
     * Used internally for creating the {@link ISicsCache} instance which we use in
     * {@link LauncherSicsCache}.
     */
    private static SicsCacheFactory cacheFactory = new SicsCacheFactory() {
        @Override
        public ISicsCache createCache(final Context context) {
            Systrace.traceBegin("createSicsCache");
            try {
                return createSicsCache(context);
            } finally {
                Systrace.traceEnd();
            }
        }
    };

    /**
     * Gets the shared instance of this {@link LauncherSicsCache}, creating it on first use and
     * keeping it for as long as this process is alive.
     * <p> Does not wait for the cache to become ready; use {@link #awaitReady()} for that.
     * @param context Any context
     * @return The shared {@link LauncherSicsCache}.
     * <p> Errors caused during creating SICS cache are thrown as unchecked exception.
     */
    public static LauncherSicsCache getInstance(final Context context) {
        // The unlocked check skips the lock once the instance exists. The second check inside the
        // lock stops two racing threads from both creating a cache.
        if (instance == null) {
            synchronized (LauncherSicsCache.class) {
                if (instance == null) {
                    // Uses the application context so the process-long instance keeps no reference
                    // to a shorter-lived context.
                    ISicsCache cache = cacheFactory.createCache(context.getApplicationContext());
                    instance = new LauncherSicsCache(cache);
                }
            }
        }
        return instance;
    }

    /**
     * Sets the {@link SicsCacheFactory} factory which is used to create and return the
     * {@link ISicsCache}
     * instance which is wrapped inside this cache. Shuts down and drops any existing shared
     * instance so the next {@link #getInstance(Context)} uses the new factory.
     * @param factory {@link SicsCacheFactory} instance
     */
    public static synchronized void setSicsCacheFactory(final SicsCacheFactory factory) {
        cacheFactory = factory;
        if (instance != null) {
            try {
                // The exception is ignored because the instance is dropped either way.
                instance.shutdown();
            } catch (SicsNotReadyException ignored) { }
            instance = null;
        }
    }

    private static ISicsCache createSicsCache(Context context) {
        // Uses the larger screen side for both maximum dimensions, so images fit in either
        // orientation. For example, 1200x1920 gives 1920x1920.
        int availableImagesDimens = Math.max(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);

        SicsConfigs.Builder configBuilder = new SicsConfigs.Builder(
                context.getApplicationContext(), TAG, Integer.MAX_VALUE, AVAILABLE_IMAGES_COUNT, availableImagesDimens, availableImagesDimens);

        Map<SicsMode, Integer> maxPoolSizes = new HashMap<>(2);
        // Sets a maximum pool size of zero for both DirectTexture and Auto mode.
        maxPoolSizes.put(SicsMode.DirectTexture, 0);
        maxPoolSizes.put(SicsMode.Auto, 0);
        configBuilder.setAvailableCacheMaxPoolSize(maxPoolSizes);

        // Determine SICS disk cache directory
        File cacheFile = getThumbnailCacheDir(context);
        DownloadCacheClearer cacheClear = new DownloadCacheClearer(context, cacheFile.getParentFile(),
                THUMBNAIL_DIR_NAME, THUMBNAIL_DIR_VERSION);
        // The versioned directory is missing only on first use or after THUMBNAIL_DIR_VERSION
        // changes. Only then are older thumbnail paths deleted.
        if (!cacheFile.exists()) {
            cacheClear.deleteOldPath();
        }
        configBuilder.setDlCacheDir(cacheFile);

        // Set log level
        configBuilder.setLogLevel(BuildTypeBasedDebugSettings.getInstance().getSicsLogLevel());

        // Register all image scheme resolver here
        configBuilder.addSchemeResolver(LauncherSchemeResolver.getInstance(context));
        configBuilder.addSchemeResolver(SectionIconSchemeResolver.getInstance(context));
        configBuilder.addSchemeResolver(ContentSchemeResolver.getInstance(context));

        ISicsConfig config = configBuilder.build();

        // The resource is in megabytes and is converted to bytes. For example, 50 becomes
        // 52,428,800.
        int threshold = context.getResources().getInteger(
                R.integer.image_disk_storage_threshold) * 1024 * 1024;

        try {
            Looper looper = Looper.getMainLooper();
            LruTracker lruTracker = createLruTracker(context, cacheClear);
            // Tracking starts before the disk cache is built around the tracker.
            lruTracker.startTracking();
            return new DiskLruSicsCache(SicsCaches.createCache(config,
                    looper), looper, threshold, lruTracker,
                    MetricReporterProvider.getMetricReporter(context));
        } catch (SicsException e) {
            throw new RuntimeException("Error creating SicsCache", e);
        }
    }

    private static LruTracker createLruTracker(final Context context, final DownloadCacheClearer cacheClearer) {
        // The LRU tracker runs on its own background handler thread.
        HandlerThread handlerThread = new HandlerThread("LRU_scheduler_thread", 10);
        handlerThread.start();

        long writeBehindTime = BuildTypeBasedDebugSettings.getInstance().getWriteBehindLruSyncDelay();
        // Kept static so tearDown() can stop this thread after the instance is gone.
        lruHandler = new Handler((handlerThread.getLooper()));
        return new WriteBehindLruTracker(context, lruHandler,
                writeBehindTime, cacheClearer);
    }

    private static File getThumbnailCacheDir(final Context context) {
        File appCacheDir = context.getFilesDir();
        // Lives under the files directory, not the cache directory, as "thumbnails1".
        return new File(appCacheDir, THUMBNAIL_DIR_NAME + THUMBNAIL_DIR_VERSION);
    }

    private void checkReady() {
        if (isReady()) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Sics cache already ready, registering no observer.");
            }
            cacheReady = true;
            cacheReadyLatch.countDown();
        } else {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Sics cache not ready, registering observer.");
            }
            cacheReady = false;
            // SICS is not immediately ready so it needs to notify us when it is ready.
            final SimpleSicsObserver observer = new SimpleSicsObserver() {
                @Override
                public void onSicsReady() {
                    // Deregisters first so this observer handles readiness only once.
                    deregisterObserver(this);
                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, "Sics cache now ready, notifying.");
                    }
                    cacheReady = true;
                    cacheReadyLatch.countDown();
                }
            };
            registerObserver(observer);
            // Checks readiness again after registering. If SICS became ready between the first
            // isReady() check and registerObserver(), the observer might never fire, and the latch
            // would stay at 1 until every await timed out.
            if (isReady()) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG,
                            "Sics ready after registering observer, deregistering observer and notifying.");
                }
                // If the observer also fires, the extra countDown() is harmless: counting down a
                // latch already at zero does nothing.
                deregisterObserver(observer);
                cacheReady = true;
                cacheReadyLatch.countDown();
            }
        }
    }

    @Override
    public void trim(@DiskCache.TrimLevel int trimLevel) {
        // Does nothing when the wrapped cache is not a DiskCache.
        if (wrappedDiskCache != null) {
            wrappedDiskCache.trim(trimLevel);
        }
    }

    @Override
    public void registerListener(OnTrimListener listener) {
        wrappedDiskCache.registerListener(listener);
    }

    @Override
    public void deregisterListener(OnTrimListener listener) {
        wrappedDiskCache.deregisterListener(listener);
    }

    /**
     * Blocks the calling thread, which must not be the <b>main</b> thread, until the cache is ready.
     * <p> Uses default {@link #DEFAULT_READY_TIMEOUT} in {@link #DEFAULT_READY_TIMEOUT_UNIT} as the
     * timeout.
     * @throws TimeoutException If the cache does not become ready within the default timeout.
     * @see #awaitReady(long, TimeUnit)
     */
    public LauncherSicsCache awaitReady() throws TimeoutException, InterruptedException {
        return awaitReady(DEFAULT_READY_TIMEOUT, DEFAULT_READY_TIMEOUT_UNIT);
    }

    /**
     * Blocks the calling thread, which must not be the <b>main</b> thread, until the cache is ready.
     * @param time The maximum time to wait.
     * @param unit The time unit of the {@code time} argument.
     * @throws TimeoutException If the current thread times out.
     */
    public LauncherSicsCache awaitReady(final long time, final TimeUnit unit) throws TimeoutException,
            InterruptedException {
        // Compares thread ids so that blocking is refused on the main looper's thread.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            RuntimeUtils.warnOrDie(TAG, "Cannot call this method from main thread");
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Waiting for Sics cache to become ready...");
        }
        // The boolean returned by await is ignored; cacheReady decides the outcome. It is always
        // set before countDown(), so it is true whenever the latch has opened.
        cacheReadyLatch.await(time, unit);
        if (!cacheReady) {
            throw new TimeoutException(String.format(
                    Locale.US, "Sics cache not ready after %d %s", time, unit));
        } else if (cacheReady && FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Sics ready");
        }
        return this;
    }

    /**
     * Clears and shuts down the shared instance, if any, and stops the LRU tracking thread.
     */
    public static synchronized void tearDown() {
        if (instance != null) {
            // Clears the cache before shutdown, while the instance can still act on it.
            instance.clearCache();
            try {
                instance.shutdown();
            } catch (SicsNotReadyException e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "cannot deserialize or decompress cards", e);
                }
            }
            instance = null;
        }
        if (lruHandler != null) {
            // Drops queued write-behind work, then quits the thread. A later createSicsCache()
            // starts a new thread.
            lruHandler.removeCallbacksAndMessages(null);
            lruHandler.getLooper().quit();
            lruHandler = null;
        }
    }

    /**
     * Returns null when the wrapped ISicsCache is not a DiskCache.
     */
    public DiskCache getWrappedDiskCache() {
        return wrappedDiskCache;
    }
}
