/*
 * Runs background work through two executors: one-off tasks go to a fixed pool with one thread per
 * available processor, and repeating tasks go to a single scheduler thread. Callers use the
 * abstract ThreadPool type, and ThreadPoolImpl is the executor-backed implementation.
 */
package com.amazon.firecard.deviceagent.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Interface to interact with thread pool based on the task type(run/call) and runtime(now/later).
 */
public abstract class ThreadPool {

    public abstract void submitTask(Runnable task);

    public abstract <T> Future<T> submitTask(Callable<T> task);

    public abstract void scheduleAtFixedRate(Runnable task, long initialDelay, long delay, TimeUnit unit);

    public static final class ThreadPoolImpl extends ThreadPool {

        //To execute cpu intensive tasks.
        private final ExecutorService mExecutorService;

        private final ScheduledExecutorService mScheduledExecutorService;

        public ThreadPoolImpl() {
            // The processor count is read once, here; with 4 reported processors there are 4
            // workers, and further tasks wait in the pool's queue.
            mExecutorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
            mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        }

        @Override
        public void submitTask(final Runnable task) {
            // The Future is dropped, so an exception thrown by the task stays in that Future and
            // never reaches the caller.
            mExecutorService.submit(task);
        }

        @Override
        public <T> Future<T> submitTask(final Callable<T> task) {
            return mExecutorService.submit(task);
        }

        @Override
        public void scheduleAtFixedRate(final Runnable task, final long initialDelay, final long delay,
                                        final TimeUnit unit) {
            // The delay argument is the period between run starts, and all repeating tasks share
            // one thread.
            mScheduledExecutorService.scheduleAtFixedRate(task, initialDelay, delay, unit);
        }
    }
}
