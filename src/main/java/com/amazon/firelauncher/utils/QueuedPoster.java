package com.amazon.firelauncher.utils;

import com.amazon.firelauncher.services.ForegroundPoster;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Collects tasks and hands them to a {@link ForegroundPoster} one at a time: each task is posted
 * only after the one before it ran, so other work can run in between.
 */
public class QueuedPoster implements Runnable {
    private final ForegroundPoster poster;
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public QueuedPoster(final ForegroundPoster poster) {
        this.poster = poster;
    }

    public void add(final Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** Posts the next task; once it ran, the one after it is posted, until none is left. */
    @Override
    public void run() {
        final Runnable next;
        synchronized (tasks) {
            next = tasks.poll();
        }
        if (next == null) {
            return;
        }
        poster.post(new Runnable() {
            @Override
            public void run() {
                try {
                    next.run();
                } finally {
                    QueuedPoster.this.run();
                }
            }
        });
    }
}
