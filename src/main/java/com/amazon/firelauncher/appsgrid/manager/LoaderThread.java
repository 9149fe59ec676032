package com.amazon.firelauncher.appsgrid.manager;

import java.util.concurrent.CountDownLatch;

/**
 * Base class for a thread that loads something one time with some result.
 * @param <T> the type of object that will be created by this thread
 */
abstract public class LoaderThread<T> extends Thread {
    // Wait for this latch before attempting to get the value
    private final CountDownLatch completionLatch = new CountDownLatch(1);

    // The object created by this thread
    private T result = null;

    // If this remains null through the completion of this thread, a result was created successfully
    private Exception failure;

    /**
     * Get the result of this thread.  Will block until a result is available.
     */
    public T getResult() throws Exception {
        // Wait for the thread to finish
        completionLatch.await();

        // If we did not succeed, throw the exception that was generated, otherwise return the result
        if (failure != null) {
            // Every caller gets the same exception instance rethrown.
            throw failure;
        } else {
            // Safe to read without volatile: the latch makes the writes in run visible to a thread
            // returning from await.
            return result;
        }
    }

    /**
     * Run this thread - override to perform the actual work
     */
    abstract T execute();

    /**
     * Execute the user-defined execute() function.  Guaranteed not to throw any exceptions because:
     *  1. If the user throws one, it is stored
     *  2. finally countdown the latch so getResult() never blocks forever
     */
    @Override
    final public void run() {
        try {
            // Only Exception is caught. An Error propagates, but the latch still counts down, and
            // getResult then returns null.
            result = execute();
        } catch (Exception e) {
            failure = e;
        } finally {
            // Counted down after result or failure is written, so waiters never see a
            // half-finished state.
            completionLatch.countDown();
        }
    }
}
