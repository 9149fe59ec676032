package com.amazon.firelauncher.kindle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Extension of {@link KindleLibraryCache} which allows ad hoc queueing of actions requiring Kindle
 * library state.
 * <p>
 * The normal workflow is:
 * <ol>
 *     <li>Call {@link #track(Collection)} to indicate interest in receiving later actions on the
 *     provided books.</li>
 *     <li>Call {@link #executeAction(String, KindleStateBasedAction)} for a tracked book. If its
 *     state is still unknown, the action is queued until the state is known or a timeout passes.</li>
 *     <li>Call {@link #untrack(Collection)} for each book, when you no longer receive actions for
 *     that book.</li>
 *     <li>To free resources, call {@link #tearDown()} when you no longer need the queue.</li>
 * </ol>
 */
@ThreadSafe
public class KindleActionQueue extends KindleLibraryCache {
    /**
     * Actions waiting for a book's state, keyed by book ID. Every access synchronizes on this map.
     */
    private final Map<String, Collection<PendingAction>> pendingActions = new HashMap<>();

    /**
     * Constructor
     *
     * @param context A {@link Context}.
     */
    public KindleActionQueue(final Context context) {
        super(context);
    }

    @Override
    protected void onBookStateInitialized(final String bookId, final BookState state) {
        // The entry is removed under the lock, but the actions run outside it. run() enters the
        // cache's monitor, and doing that while holding this map would invert the order used by
        // executeAction, which takes the cache first. These actions run on the thread that
        // delivered the state.
        final Collection<PendingAction> runnables;
        synchronized (pendingActions) {
            if (!pendingActions.containsKey(bookId)) return;
            runnables = new HashSet<>(pendingActions.remove(bookId));
        }

        for (final PendingAction runnable : runnables) {
            runnable.run();
        }
    }

    @Override
    public BookState executeAction(final String bookId, final KindleStateBasedAction action) {
        return executeAction(bookId, action, 5000);
    }

    /**
     * Identical to {@link #executeAction(String, KindleStateBasedAction)}, but with a custom timeout
     * if the action's state is unknown. The default timeout is 5 seconds.
     *
     * @param bookId The ID of the book on which to execute your action.
     * @param action The action to execute.
     * @param timeoutMs The number of milliseconds after which to run the action if no state is
     *                  reported from Kindle.
     * @return The current state, may be updated later asynchronously.
     */
    public BookState executeAction(final String bookId, final KindleStateBasedAction action, final long timeoutMs) {
        // Uses the calling thread's Looper, which must exist. The timeout fires on that thread,
        // not necessarily the main thread.
        final Handler mainThread = new Handler(Looper.myLooper());
        return super.executeAction(bookId, new KindleStateBasedAction() {
            @Override
            public void execute(final BookState state) {
                // This wrapper runs inside the synchronized base executeAction, so the map lock is
                // taken while the cache's monitor is held.
                if (state == BookState.UNKNOWN) {
                    new PendingAction(bookId, action, mainThread, timeoutMs);
                } else {
                    action.execute(state);
                }
            }
        });
    }

    /**
     * Runs the action once, when the state arrives or when the timeout elapses, whichever comes
     * first. The later call sees complete and returns.
     */
    private class PendingAction implements Runnable {
        private final String bookId;
        private final KindleStateBasedAction action;
        private final Handler handler;
        private volatile boolean complete;

        public PendingAction(final String bookId, final KindleStateBasedAction action, final Handler handler, final long timeout) {
            this.bookId = bookId;
            this.action = action;
            this.handler = handler;

            synchronized (pendingActions) {
                Collection<PendingAction> actions = pendingActions.get(bookId);
                if (actions == null) {
                    actions = new HashSet<>();
                    pendingActions.put(bookId, actions);
                }
                actions.add(this);
            }
            handler.postDelayed(this, timeout);
        }

        @Override
        public void run() {
            synchronized (this) {
                if (complete) return;
                complete = true;
            }
            // Reads the state straight from the base cache, so on timeout the action gets UNKNOWN
            // or ERROR rather than being queued again.
            KindleActionQueue.super.executeAction(bookId, action);
            complete = true;
            synchronized (pendingActions) {
                final Collection<PendingAction> actions = pendingActions.get(bookId);
                if (actions == null) return;
                actions.remove(this);
                if (actions.isEmpty()) pendingActions.remove(bookId);
            }
        }
    }
}
