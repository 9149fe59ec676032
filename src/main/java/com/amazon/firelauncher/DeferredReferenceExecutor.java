/*
 * Creates a value once on a background executor and serves tasks that need it. A single lock, the
 * task queue itself, guards the published value. As a result, each task passed to run is either
 * queued and later drained, or sees the value and runs at once. If creation fails or yields null,
 * the value stays unset.
 */
package com.amazon.firelauncher;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.SerialExecutor;
import com.amazon.firelauncher.services.PrioritizedRunnable;
import com.amazon.firelauncher.utils.ImmediateMainThreadExecutor;
import com.amazon.firelauncher.utils.Systrace;

import java.util.ArrayDeque;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeoutException;

/*
 * Loads ref asynchronously using the loadExecutor. Tasks run immediately on the calling thread
 * once ref is available; tasks arriving earlier are queued and then executed on the taskExecutor.
 */
final class DeferredReferenceExecutor<T> implements ReferenceExecutor<T> {
    private static final String TAG = FireLog.getTag(DeferredReferenceExecutor.class);

    private final Executor loadExecutor;
    private final Executor taskExecutor;
    private final Queue<Task<T>> queuedTasks;
    private final Creator<T> creator;
    /**
     * When true, an InterruptedException from the creator restores the thread's interrupt flag
     * before the error is reported. The default constructor sets it true.
     */
    private final boolean interruptOnInterruptedException;

    /**
     * Null until the creator returns a non-null value. It is written and read under the
     * queuedTasks lock and is never reassigned after that within this class.
     */
    private T ref;

    /**
     * @param creator - Object used to create the reference.
     * @param loadExecutor - Executor used to load the ref asynchronously.
     */
    DeferredReferenceExecutor(final Creator<T> creator, final SerialExecutor loadExecutor) {
        this(creator, loadExecutor, new ImmediateMainThreadExecutor(), new ArrayDeque<Task<T>>(), true);
    }

    DeferredReferenceExecutor(final Creator<T> creator, final Executor loadExecutor, final Executor taskExecutor,
                              final Queue<Task<T>> queuedTasks, boolean interruptOnInterruptedException) {
        this.creator = creator;
        this.loadExecutor = loadExecutor;
        this.taskExecutor = taskExecutor;
        this.queuedTasks = queuedTasks;
        this.interruptOnInterruptedException = interruptOnInterruptedException;

        // Construction submits exactly one load, and nothing in this class calls create again.
        create(); // loading happens in the background on loadExecutor
    }

    private void create() {
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, "loading...");
        }

        loadExecutor.execute(new PrioritizedRunnable() {
            @Override
            public int getPriority() {
                return 0;
            }

            @Override
            public String toString() {
                return Objects.toString(creator);
            }

            @Override
            public void run() {
                // This trace covers the whole creation and is closed in the finally block, even if
                // the creator throws.
                Systrace.traceBegin("Creator: " + creator.toString() + " creating");
                try {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, String.format("start creating object (creator=%s)", creator.toString()));
                    }
                    T ref = creator.create();

                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "loaded " + ref);
                    }
                    onCreated(ref);
                } catch (InterruptedException e) {
                    if (interruptOnInterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                    RuntimeUtils.warnOrDie(TAG, "interrupted while loading", e);
                } catch (TimeoutException e) {
                    RuntimeUtils.warnOrDie(TAG, "timeout while loading", e);
                } finally {
                    Systrace.traceEnd();
                }
            }
        });
    }

    private void onCreated(T ref) {
        // A null result drops the queued tasks without running them. Because ref stays null, tasks
        // passed to run afterwards are queued as well.
        if (ref == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "null ref passed to onCreated");
            }
            // just clear tasks, don't bother passing along the null ref to each
            synchronized (queuedTasks) {
                queuedTasks.clear();
            }
            return;
        }

        Queue<Task<T>> executableTasks = new ArrayDeque<>();
        // Publishing ref and copying the queue in one block, under the same lock run uses, closes
        // the gap between the two. A task offered just before this point is drained here, and one
        // arriving after sees ref and runs directly.
        synchronized (queuedTasks) {
            this.ref = ref;
            executableTasks.addAll(queuedTasks);
            queuedTasks.clear();
        }

        if (!executableTasks.isEmpty()) {
            // Tasks are handed to the task executor in queue order and outside the lock, so
            // running them never holds up callers of run.
            for (final Task<T> task : executableTasks) {
                taskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, String.format("Running queued task (task=%s)", task));
                        }

                        Systrace.traceBegin("taskExecutor running task: " + task);
                        try {
                            // Reads the field, not a local, which is safe because it was set above
                            // and is not changed afterwards.
                            task.run(DeferredReferenceExecutor.this.ref);
                        } finally{
                            Systrace.traceEnd();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void run(final Task<T> task) {
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, "run(task=" + task + ")");
        }

        Systrace.traceBegin("DeferredReferenceExecutor handling task: " + task);
        T localRef;
        boolean create;
        try {
            synchronized (queuedTasks) {
                // The value is read under the lock, but the task then runs outside it on the
                // calling thread.
                localRef = ref;

                create = localRef == null;

                if (create) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, String.format("Queuing task (task=%s)", task));
                    }

                    queuedTasks.offer(task);
                }
            }

            if (!create) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Running task immediately (task=%s)", task));
                }

                Systrace.traceBegin("Running task: " + task + " immediately");
                try {
                    task.run(localRef);
                } finally {
                    Systrace.traceEnd();
                }
            }
        } finally {
            // Closes the outer trace begun above. The inner trace for an immediate run is closed
            // in its own finally, so the two stay balanced even if the task throws.
            Systrace.traceEnd();
        }
    }
}
