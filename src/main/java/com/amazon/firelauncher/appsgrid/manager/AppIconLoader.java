package com.amazon.firelauncher.appsgrid.manager;

import static android.os.Process.THREAD_PRIORITY_BACKGROUND;

import android.content.pm.ActivityInfo;
import android.util.Pair;

import com.amazon.firecard.utility.PrioritizedThread;
import com.amazon.firelauncher.appsgrid.model.App;
import com.amazon.firelauncher.appsgrid.model.LauncherShortcutInfo;
import com.amazon.firelauncher.utils.IgnoreAfterShutdownExecutor;

import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * A background task runner to load app icons into the local cache.
 */
public class AppIconLoader {

    /**
     * A single background-priority thread runs load passes one at a time in submission order, so
     * two passes never update the cache at once.
     */
    private final ExecutorService executor = new IgnoreAfterShutdownExecutor(Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(final Runnable r) {
            return new PrioritizedThread(r, "AppIconLoader", THREAD_PRIORITY_BACKGROUND);
        }
    }));

    private final AppIconCache cache;

    public AppIconLoader(final AppIconCache cache) {
        this.cache = Objects.requireNonNull(cache);
    }

    /**
     * Converts the given apps' icons into Bitmaps as necessary to ensure that each
     * {@link App} has a path to an icon that exists.
     *
     * @param appsToRender the apps to populate with icon paths if they need to be rendered
     * @return a future representing the completion of the task
     */
    public Future<Void> loadInBackground(final Collection<Pair<App, ActivityInfo>> appsToRender, final Collection<LauncherShortcutInfo> shortcutsToRender) {
        return loadInBackground(appsToRender, shortcutsToRender, null);
    }

    /**
     * Converts the given apps' icons into Bitmaps as necessary to ensure that each
     * {@link App} has a path to an icon that exists.
     *
     * @param loadForThese the apps to populate with icon paths if they need to be rendered
     * @param onLoadFinish the callback to be invoked when all icons are loaded
     * @return a future representing the completion of the task
     */
    public Future<Void> loadInBackground(final Collection<Pair<App, ActivityInfo>> loadForThese, final Collection<LauncherShortcutInfo> shortcutsToRender, final Runnable onLoadFinish) {
        // After tearDown this returns null, not a Future, and callers must handle that.
        if (executor.isShutdown()) {
            return null;
        }
        return executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // If loadIcons throws, onLoadFinish is skipped and the exception is held in the
                // returned Future.
                cache.loadIcons(loadForThese, shortcutsToRender);

                if (onLoadFinish != null) {
                    // Runs on the loader thread, not the caller's.
                    onLoadFinish.run();
                }

                return null;
            }
        });
    }

    public void tearDown() {
        // Interrupts a running pass. Clearing the cache's updater means a pass that still finishes
        // hands nothing on.
        executor.shutdownNow();
        cache.tearDown();
    }
}
