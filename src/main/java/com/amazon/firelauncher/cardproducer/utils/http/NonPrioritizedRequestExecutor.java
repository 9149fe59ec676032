/*
 * Runs submitted callables one at a time, in submission order, on one background-priority worker
 * thread shared through a lazily created singleton. Each outcome goes to an optional callback
 * before the returned Future completes. The priority argument is accepted but never read.
 */
package com.amazon.firelauncher.cardproducer.utils.http;

import android.os.Process;

import com.amazon.firecard.utility.PrioritizedThread;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Request executor that runs requests one at a time on a single
 * background thread, ignoring the given priority.
 */
public class NonPrioritizedRequestExecutor implements RequestExecutor {

    /**
     * There is a single worker and a FIFO queue, so a slow request delays every request submitted
     * after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(createThreadFactory());

    public static NonPrioritizedRequestExecutor getInstance() {
        // singleton instance
        return Holder.INSTANCE;
    }

    private NonPrioritizedRequestExecutor() {

    }
    @Override
    public <T> Future<T> execute(final Callable<T> callable,
                                 final Priority priority,
                                 final Callback<T> callback) {

        final Callable<T> c = new Callable<T>() {
            @Override
            public T call() throws Exception {
                T result;
                try {
                    // Callbacks run on the worker thread; if onResponse itself throws, the catch
                    // below also calls onException and the Future fails.
                    result = callable.call();
                    // only execute callback if execution succeeds
                    if (callback != null) {
                        callback.onResponse(result);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onException(e);
                    }
                    // Rethrowing makes Future.get throw ExecutionException carrying the same
                    // exception after the callback has seen it.
                    throw e;
                }
                return result;
            }
        };
        // Submit the job and return the Future
        return executor.submit(c);
    }

    private ThreadFactory createThreadFactory() {
        return new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable runnable) {
                return new PrioritizedThread(runnable, Process.THREAD_PRIORITY_BACKGROUND);
            }
        };
    }

    /**
     * Lazily initialized holder of the singleton instance.
     */
    private static final class Holder {
        /**
         * Created when getInstance first loads Holder; class initialization guarantees a single
         * instance even with concurrent first callers.
         */
        private static final NonPrioritizedRequestExecutor INSTANCE = new NonPrioritizedRequestExecutor();
    }


}
