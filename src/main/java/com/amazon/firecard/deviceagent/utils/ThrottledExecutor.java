package com.amazon.firecard.deviceagent.utils;

/**
 * Use to submit operations to be executed asynchronously in a throttled manner.
 */
public interface ThrottledExecutor {

    /**
     * Posts the {@link Runnable} to be executed either at the front of the queue or into
     * the delay queue.
     *
     * @param task {@link Runnable} object to be executed.
     */
    void queueTask(final Runnable task);

    /**
     * Removes any currently queued tasks.
     * Note that any task that is already being processed will continue.
     * @return whether an existing task was cleared.
     */
    boolean clearQueuedTasks();
}
