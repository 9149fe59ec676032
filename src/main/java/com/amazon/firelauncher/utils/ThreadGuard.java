package com.amazon.firelauncher.utils;

import android.os.Looper;

import java.util.Objects;

/**
 * Simple utility to ensure correct threading.
 */
public final class ThreadGuard {
    /**
     * Compared by identity, so the guard matches only this exact Thread object.
     */
    private final Thread thread;

    /**
     * Returns a {@link ThreadGuard} instance for the application main thread;
     * normally executed in the main thread, this request the appropriate {@link Thread}
     * explicitly (useful for threads also bound to a {@link android.os.Looper}).
     *
     * @return thread guard instance for the main thread
     */
    public static ThreadGuard mainThreadGuard() {
        // Taken from the main Looper, so the guard watches the main thread even when it is built
        // on a worker thread.
        final Thread mainThread = Looper.getMainLooper().getThread();
        return new ThreadGuard(mainThread);
    }

    /**
     * Default constructor, using the current thread.
     */
    public ThreadGuard() {
        // Binds to whichever thread runs this constructor.
        this(Thread.currentThread());
    }

    /**
     * Constructor using an explicit thread instance.
     * @param watchedThread the thread to watch for
     */
    public ThreadGuard(final Thread watchedThread) {
        // Null is rejected here, so isOnThread() never compares against null.
        thread = Objects.requireNonNull(watchedThread);
    }

    /**
     * Returns {@code true} if the current thread is the watched thread.
     */
    public boolean isOnThread() {
        return Thread.currentThread() == thread;
    }

    /**
     * Checks that we are currently on the watched thread.
     */
    public void assertOnThread() {
        if (!isOnThread()) {
            throw new IllegalArgumentException(
                    "Method can only be called from thread " + thread.getName());
        }
    }

    /**
     * Checks that we are NOT currently on the watched thread.
     */
    public void assertNotOnThread() {
        if (isOnThread()) {
            throw new IllegalArgumentException(
                    "Method cannot be invoked from thread " + thread.getName());
        }
    }
}
