/*
 * Process-wide holder of two background executors, one for app updates and one for shortcut
 * updates, each built on Executors.newSingleThreadExecutor and wrapped in
 * IgnoreAfterShutdownExecutor. Their threads come from createThreadFactory at background priority.
 * shutDown stops both executors and swaps in a fresh instance.
 */
package com.amazon.firelauncher.utils;

import android.os.Process;

import com.amazon.firecard.utility.PrioritizedThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadManager {

    /**
     * Created when the class loads and replaced by shutDown.
     */
    private static ThreadManager INSTANCE = new ThreadManager();

    private final ExecutorService appsUpdaterService = new IgnoreAfterShutdownExecutor(
            Executors.newSingleThreadExecutor(createThreadFactory("AppsUpdater", Process.THREAD_PRIORITY_BACKGROUND)));
    private final ExecutorService shortcutsUpdaterService = new IgnoreAfterShutdownExecutor(
            Executors.newSingleThreadExecutor(createThreadFactory("ShortcutsUpdater", Process.THREAD_PRIORITY_BACKGROUND)));

    private ThreadManager() { }

    public void executeAppsUpdateTask(final Runnable task) {
        appsUpdaterService.execute(task);
    }

    public void executeShortcutsUpdateTask(final Runnable task) {
        shortcutsUpdaterService.execute(task);
    }

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a {@link ThreadFactory} instance creating prioritized threads.
     * @param name debug name to reference the thread
     * @param priority set to one of {@link Process#THREAD_PRIORITY_BACKGROUND} or above
     */
    private ThreadFactory createThreadFactory(final String name, final int priority) {
        // The executor calls this each time it needs a thread; name and priority are captured from
        // the enclosing call.
        return new ThreadFactory() {
            @Override public Thread newThread(final Runnable runnable) {
                return new PrioritizedThread(runnable, name, priority);
            }
        };
    }

    public void shutDown() {
        appsUpdaterService.shutdown();
        shortcutsUpdaterService.shutdown();

        // Later getInstance calls get new, running executors. Code still holding the old instance
        // keeps its shut-down executors.
        INSTANCE = new ThreadManager();
    }

}
