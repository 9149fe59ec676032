/*
 * Provides single-thread executors whose queued tasks run in priority order and, within one
 * priority, in submission order. Each task entering a ClientExecutor is wrapped, by execute or
 * newTaskFor, in an internal type that carries a priority and a sequence number drawn from the
 * shared SEQ counter, and the PriorityBlockingQueue orders these wrappers with COMPARATOR. The
 * wrappers also log at verbose level and, on debuggable builds, bracket each run in a system trace
 * section. getInstance returns one shared executor, create makes a new named one, and none of them
 * can be shut down.
 */
package com.amazon.firelauncher.services;

import android.os.Trace;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.SerialExecutor;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Background executor service with support for prioritized tasks.
 *
 * @see Prioritized
 */
public final class BackgroundExecutor {
    private static final String TAG = FireLog.getTag(BackgroundExecutor.class);
    /**
     * Shared by all executors, so sequence numbers are unique across them. Starting at
     * Long.MIN_VALUE leaves the full long range before overflow, and a smaller value means an
     * earlier task.
     */
    private static final AtomicLong SEQ = new AtomicLong(Long.MIN_VALUE);

    /**
     * {@link Comparator} for prioritizing tasks. Compares {@link Prioritized} tasks by priority,
     * then {@link Sequenced} tasks by sequence.
     */
    public static final Comparator<Runnable> COMPARATOR = new Comparator<Runnable>() {
        @Override
        public int compare(final Runnable lhs, final Runnable rhs) {
            // Lower values sort first, and PriorityBlockingQueue hands out the smallest element,
            // so priority -1 (high) runs before 0 (normal), which runs before 1 (low). Example:
            // two priority-0 tasks with sequences 5 and 9 fall through to the sequence check, so
            // the one with 5 runs first. Two tasks that share neither interface compare as 0 and
            // get no defined order.
            int c = 0;

            if (lhs instanceof Prioritized && rhs instanceof Prioritized) {
                c = Integer.compare(((Prioritized) lhs).getPriority(),
                        ((Prioritized) rhs).getPriority());
            }

            if (c == 0 && lhs instanceof Sequenced && rhs instanceof Sequenced) {
                c = Long.compare(((Sequenced) lhs).getSequence(), ((Sequenced) rhs).getSequence());
            }

            return c;
        }
    };

    /**
     * Process-wide executor returned by getInstance.
     */
    private static final SerialExecutor EXECUTOR =
            new ClientExecutor("BackgroundExecutor");

    /**
     * @return {@link SerialExecutor} instance
     */
    public static SerialExecutor getInstance() {
        return EXECUTOR;
    }

    /**
     * Create a new background executor.
     *
     * @param name executor name
     * @return {@link SerialExecutor} for the new executor
     */
    public static SerialExecutor create(final String name) {
        return new ClientExecutor(name);
    }

    private static boolean isTraceEnabled() {
        // Tracing follows the debuggable flag, so other builds skip the Trace calls entirely.
        return RuntimeUtils.isDebuggable();
    }

    private static String traceTagFor(final String name) {
        final String traceTag;
        // Caps the tag at 23 characters by keeping the tail of the name. Example: a 30-character
        // name keeps its last 19 characters, and adding "#run" gives 23; a 10-character name just
        // becomes 14 characters.
        if (name.length() + "#run".length() > 23) {
            traceTag = name.substring(name.length() - (23 - "#run".length())) + "#run";
        } else {
            traceTag = name + "#run";
        }
        return traceTag;
    }

    private static String nameFor(final @Prioritized.Priority int priority) {
        final String priorityName;

        // Only the three known priority values get names for toString; any other value prints as
        // unknown.
        switch (priority) {
        case -1:
            priorityName = "high";
            break;

        case 0:
            priorityName = "normal";
            break;

        case 1:
            priorityName = "low";
            break;

        default:
            priorityName = "unknown";
            break;
        }

        return priorityName;
    }

    /**
     * Interface for tasks that track a sequence number.
     */
    private interface Sequenced {
        /**
         * @return Sequence number represented by this object
         */
        long getSequence();
    }

    /**
     * Wraps every Runnable passed to execute. The sequence and name are fixed at wrap time, so the
     * name reflects task.toString() at submission. Priority is read from the task on each call and
     * defaults to normal (0) unless the task is a PrioritizedRunnable. This is also how a
     * submitted future keeps its priority: submit hands the InternalRunnableFuture built by
     * newTaskFor to execute, which wraps it again here.
     */
    private static final class InternalRunnable implements Sequenced, PrioritizedRunnable {
        final Runnable task;
        final long sequence;
        final String name;

        static Runnable execute(final Runnable task) {
            return new InternalRunnable(task);
        }

        InternalRunnable(Runnable task) {
            this.task = task;
            // Taken at enqueue time, so among equal priorities the run order follows the order of
            // execute calls.
            this.sequence = SEQ.getAndIncrement();
            this.name = task.toString();
        }

        @Override
        public long getSequence() {
            return sequence;
        }

        @Override
        public @Prioritized.Priority int getPriority() {
            return task instanceof PrioritizedRunnable ?
                    ((PrioritizedRunnable) task).getPriority() :
                    0;
        }

        @Override
        public void run() {
            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, "Running " + this);
            }

            boolean traceEnabled = isTraceEnabled();
            if (traceEnabled) {
                Trace.beginSection(traceTagFor(name));
            }

            // The finally keeps beginSection and endSection balanced on this thread even when the
            // task throws; the exception still propagates, so the closing log line is skipped.
            try {
                task.run();
            } finally {
                if (traceEnabled) {
                    Trace.endSection();
                }
            }

            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, "Finished running " + this);
            }
        }

        @Override
        public String toString() {
            return name + " (priority=" + nameFor(getPriority()) + ")";
        }
    }

    /**
     * Wraps the futures built for submitted tasks. Priority is copied once from the original
     * Callable or Runnable if it implements Prioritized, and is 0 otherwise. All Future methods
     * delegate, so cancellation and results come from the standard future underneath.
     */
    private static final class InternalRunnableFuture<V>
            implements RunnableFuture<V>, Sequenced, PrioritizedRunnable {
        final RunnableFuture<V> delegate;
        final @Prioritized.Priority int priority;
        final String name;
        final long sequence;

        static <V> RunnableFuture<V> newTaskFor(RunnableFuture<V> delegate, Object task) {
            int priority = task instanceof Prioritized ?
                    ((Prioritized) task).getPriority() :
                    0;

            return new InternalRunnableFuture<>(delegate, priority, task.toString());
        }

        InternalRunnableFuture(RunnableFuture<V> delegate, int priority, String name) {
            this.delegate = delegate;
            this.priority = priority;
            this.name = name;
            this.sequence = SEQ.getAndIncrement();
        }

        @Override
        public long getSequence() {
            return sequence;
        }

        @Override
        public @Prioritized.Priority int getPriority() {
            return priority;
        }

        @Override
        public void run() {
            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, "Running " + this);
            }

            boolean traceEnabled = isTraceEnabled();
            if (traceEnabled) {
                Trace.beginSection(traceTagFor(name));
            }

            try {
                // Running the delegate completes the future; an exception from the task is stored
                // in the future for get() to report rather than thrown here.
                delegate.run();
            } finally {
                if (traceEnabled) {
                    Trace.endSection();
                }
            }

            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, "Finished running " + this);
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return delegate.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isCancelled() {
            return delegate.isCancelled();
        }

        @Override
        public boolean isDone() {
            return delegate.isDone();
        }

        @Override
        public V get() throws InterruptedException, ExecutionException {
            return delegate.get();
        }

        @Override
        public V get(long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException {
            return delegate.get(timeout, unit);
        }

        @Override
        public String toString() {
            return name + " (priority=" + nameFor(getPriority()) + ")";
        }
    }

    /**
     * One core and one maximum thread make it serial. With an unbounded priority queue, tasks
     * beyond the running one wait and are taken in COMPARATOR order; 8 is only the queue's initial
     * capacity.
     */
    private static class ClientExecutor extends ThreadPoolExecutor implements SerialExecutor {
        /* package */ ClientExecutor(final String name) {
            super(1, 1, 0L, TimeUnit.MILLISECONDS,
                    new PriorityBlockingQueue<Runnable>(8, COMPARATOR),
                    new ClientThreadFactory(name));
        }

        @Override
        public void execute(Runnable task) {
            // Everything handed to execute, including futures from submit, is wrapped here and
            // gets a fresh sequence.
            task = InternalRunnable.execute(task);
            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, "Executing " + task);
            }

            super.execute(task);
        }

        @Override
        protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
            // super.newTaskFor builds the standard future. The original callable is passed
            // separately so that priority and name are read from it rather than from the wrapper.
            RunnableFuture<T> future =
                    InternalRunnableFuture.newTaskFor(super.newTaskFor(callable), callable);
            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, "Executing " + future);
            }

            return future;
        }

        @Override
        protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
            RunnableFuture<T> future =
                    InternalRunnableFuture.newTaskFor(super.newTaskFor(runnable, value), runnable);
            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, "Executing " + future);
            }

            return future;
        }

        @Override
        public void shutdown() {
            // Refused on every ClientExecutor, including the shared one, so no caller can stop it;
            // shutdownNow and awaitTermination are refused the same way.
            throw new UnsupportedOperationException("Shutdown not permitted");
        }

        @Override
        public List<Runnable> shutdownNow() {
            throw new UnsupportedOperationException("Shutdown not permitted");
        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
            throw new UnsupportedOperationException("Shutdown not permitted");
        }

        private static final class ClientThreadFactory implements ThreadFactory {
            private final String name;

            ClientThreadFactory(String name) {
                this.name = name;
            }

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name);
                // Gives the worker thread a lower Java priority than the default
                // Thread.NORM_PRIORITY of 5.
                thread.setPriority(3);
                return thread;
            }
        }
    }
}
