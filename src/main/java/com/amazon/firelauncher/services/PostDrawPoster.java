/*
 * Delays tasks until a view has drawn a set number of frames. The constructor starts a chain of
 * postOnAnimation callbacks, optionally after the first global layout, and post queues tasks that
 * the chain drains when its counter runs out. A postDelayed timeout, with negative values clamped
 * to 0, drains the queue anyway if frames stop arriving. The view is held weakly, and once it is
 * gone the queue is dropped. After the drain, post hands new tasks to
 * ForegroundPoster.IMMEDIATE_POSTER instead of queuing them.
 */
package com.amazon.firelauncher.services;

import android.view.View;
import android.view.ViewTreeObserver;

import com.amazon.firelauncher.utils.Systrace;
import com.amazon.firelauncher.utils.Utils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

/**
 * A {@link ForegroundPoster} that waits for a given amount of {@link View#postOnAnimation(Runnable)}s, then runs pending tasks.
 */
public class PostDrawPoster implements ForegroundPoster {
    private final Reference<View> view;
    private final Queue<Runnable> queue = new LinkedList<Runnable>();
    private int remainingPosts;

    public PostDrawPoster(final View view, final int frames) {
        this(view, frames, false);
    }

    public PostDrawPoster(final View view, final int frames, final boolean waitForLayout) {
        this(view, frames, waitForLayout, 500L);
    }

    public PostDrawPoster(final View view, final int frames, final boolean waitForLayout, final long timeout) {
        this.view = new WeakReference<View>(view);
        // With frames set to 2, the counter starts at 3. Callbacks one and two decrement it to 2
        // and 1 and repost, and callback three reaches 0 and runs the queue.
        this.remainingPosts = frames + 1; // Add 1 so that tasks are run after drawing 'frames' frames.

        final Runnable frameRunnable = new Runnable() {
            @Override
            public void run() {
                Systrace.traceBegin("frameRunnable::executed");
                try {
                    final View view = getValidViewOrDiscardQueue();
                    if (view == null) {
                        return; // Do nothing.
                    }

                    if (--remainingPosts <= 0) {
                        while (!queue.isEmpty()) {
                            queue.remove().run();
                        }
                    } else {
                        view.postOnAnimation(this); // Keep waiting for the given amount of frames.
                    }
                } finally {
                    Systrace.traceEnd();
                }
            }
        };

        if (waitForLayout) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so later layout passes do not start a
                    // second frame chain.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    view.postOnAnimation(frameRunnable);
                }
            });
        } else {
            view.postOnAnimation(frameRunnable);
        }

        // Execute the queued tasks even if we don't receive any frames, after a short timeout.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                Systrace.traceBegin("framRunnable::timeout");
                try {
                    // Setting 0 makes the run below decrement to -1 and drain the queue. Any frame
                    // callback still pending then also finds a count at or below 0, so it drains
                    // an empty queue and does not repost.
                    remainingPosts = 0; // Cancel any further posted frames.
                    frameRunnable.run();
                } finally {
                    Systrace.traceEnd();
                }

            }
        }, Math.max(0L, timeout));
    }

    @Override
    public void post(final Runnable runnable) {
        Utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (getValidViewOrDiscardQueue() == null) {
                    return; // Do nothing.
                }

                // Tasks go straight through only when the chain has drained and nothing waits.
                // Otherwise a new task queues behind earlier ones, which keeps the posting order.
                if (queue.isEmpty() && remainingPosts <= 0) {
                    ForegroundPoster.IMMEDIATE_POSTER.post(runnable);
                } else {
                    queue.add(runnable);
                }
            }
        });
    }

    /**
     * When the view has been collected, queued tasks are cleared so they never run, and the
     * callers stop the frame chain.
     */
    private View getValidViewOrDiscardQueue() {
        final View view = this.view.get();
        if (view == null) {
            queue.clear();
        }
        return view;
    }
}
