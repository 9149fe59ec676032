/*
 * Keeps only the latest action in a burst. Each debounce call schedules its action after a fixed
 * delay on a single-threaded scheduler and cancels the previously scheduled action if it has not
 * finished. The last scheduled future is the only shared state; it is volatile and replaced under
 * the instance lock. For example, with a 100 ms delay, calls at 0 and 50 ms leave only the second
 * action, which runs at about 150 ms.
 */
package com.amazon.firelauncher.utils;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.PrioritizedThread;

import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Provides API to debounce a particular item for some duration of time.
 */
public class Debouncer {
    private static final String TAG = FireLog.getTag(Debouncer.class);
    private final ScheduledExecutorService scheduledExecutorService;
    private volatile Future<?> scheduledTask;
    private final TimeUnit timeUnit;
    private final long duration;

    /**
     * Each instance made this way owns a new single-thread scheduler running at
     * Thread.MAX_PRIORITY.
     */
    public Debouncer(final TimeUnit timeUnit, final long duration) {
        this(timeUnit,
                duration,
                Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                    @Override
                    public Thread newThread(final Runnable r) {
                        return new PrioritizedThread(r, getClass().getSimpleName(), Thread.MAX_PRIORITY);
                    }
                })
        );
    }

    /**
     * The caller supplies the scheduler. timeUnit must not be null, and duration is not checked.
     */
    protected Debouncer(final TimeUnit timeUnit, final long duration, final ScheduledExecutorService scheduledExecutorService) {
        this.timeUnit = Objects.requireNonNull(timeUnit);
        this.duration = duration;
        this.scheduledExecutorService = scheduledExecutorService;
    }

    /**
     * Cancels the previous debounced operation if it has not yet run, and schedules this operation to run after the specified delay
     * @param action the operation to run; ignored if null
     */
    public void debounce(final Runnable action) {
        // The action is logged before the null check, so null actions are logged too.
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Debouncing " + action);
        }
        if (action == null) {
            return;
        }
        synchronized (this) {
            // The new task is scheduled before the old one is cancelled. Holding the lock makes
            // schedule, cancel and replace one step for concurrent callers. cancel(false) lets an
            // action that has already started run to completion.
            final Future<?> addFuture = scheduledExecutorService.schedule(action, duration, timeUnit);
            if (scheduledTask != null && !scheduledTask.isDone()) {
                scheduledTask.cancel(false);
            }
            scheduledTask = addFuture;
        }
    }

    @Override
    public Debouncer clone() {
        // The copy shares timing only. It gets its own new scheduler and does not carry over a
        // pending task.
        return new Debouncer(timeUnit, duration);
    }
}
