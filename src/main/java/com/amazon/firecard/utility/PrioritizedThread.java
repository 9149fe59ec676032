/*
 * Stores an Android thread priority when the thread is built and applies it on the new thread
 * itself as run begins, before the normal Thread body runs.
 */
package com.amazon.firecard.utility;

import android.os.Process;

/**
 * Thread that applies the given Android thread priority when it starts running.
 */
public class PrioritizedThread extends Thread {

    /**
     * Passed unchanged to Process.setThreadPriority; it is never given to Thread.setPriority, so
     * getPriority does not reflect it.
     */
    private final int priority;

    public PrioritizedThread(int priority) {
        super();
        this.priority = priority;
    }

    public PrioritizedThread(Runnable target, int priority) {
        super(target);
        this.priority = priority;
    }

    public PrioritizedThread(Runnable target, String name, int priority) {
        super(target, name);
        this.priority = priority;
    }

    public PrioritizedThread(String name, int priority) {
        super(name);
        this.priority = priority;
    }

    public PrioritizedThread(ThreadGroup group, Runnable target, int priority) {
        super(group, target);
        this.priority = priority;
    }

    public PrioritizedThread(ThreadGroup group, Runnable target, String name, int priority) {
        super(group, target, name);
        this.priority = priority;
    }

    public PrioritizedThread(ThreadGroup group, String name, int priority) {
        super(group, name);
        this.priority = priority;
    }

    public PrioritizedThread(ThreadGroup group, Runnable target, String name, long stackSize, int priority) {
        super(group, target, name, stackSize);
        this.priority = priority;
    }

    @Override
    public void run() {
        // Must happen here, not in a constructor, because this call changes the calling thread,
        // which inside run is this thread.
        Process.setThreadPriority(priority);
        // Runs the target Runnable, if any; subclasses overriding run must call super.run to keep
        // the priority step.
        super.run();
    }
}
