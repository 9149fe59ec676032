/*
 * Wraps another executor service and drops tasks once that service is shut down. execute() checks
 * for shutdown before handing a task over, and checks again if the hand-over is rejected, because
 * shutdown can happen between the check and the call. submit() and the other
 * AbstractExecutorService helpers wrap their tasks and go through execute(), so they follow the
 * same rule.
 */
package com.amazon.firelauncher.utils;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * An executor service that drops, instead of rejecting, tasks handed to it after it (or the
 * service it wraps) was shut down. Everything else goes to the wrapped service.
 */
public class IgnoreAfterShutdownExecutor extends AbstractExecutorService {
    private static final String TAG = FireLog.getTag(IgnoreAfterShutdownExecutor.class);
    private final ExecutorService wrapped;

    public IgnoreAfterShutdownExecutor(final ExecutorService wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public void execute(final Runnable command) {
        if (wrapped.isShutdown()) {
            ignore(command);
            return;
        }
        try {
            wrapped.execute(command);
        } catch (RejectedExecutionException e) {
            // A rejection while the service is still running, such as from a full queue, is not a
            // shutdown and is rethrown.
            if (!wrapped.isShutdown()) {
                throw e;
            }
            ignore(command);
        }
    }

    /**
     * Dropped tasks are only logged at debug level, and nothing runs them later.
     */
    private static void ignore(final Runnable command) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Ignoring task after shutdown: " + command);
        }
    }

    @Override
    public void shutdown() {
        wrapped.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        return wrapped.shutdownNow();
    }

    @Override
    public boolean isShutdown() {
        return wrapped.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return wrapped.isTerminated();
    }

    @Override
    public boolean awaitTermination(final long timeout, final TimeUnit unit) throws InterruptedException {
        return wrapped.awaitTermination(timeout, unit);
    }
}
