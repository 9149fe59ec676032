package com.amazon.firecard.view.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.amazon.firecard.template.TimeItem;
import com.amazon.firecard.utility.FireLog;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * An abstraction of a utility which, whenever the start method is called, starts periodically updating a
 * {@link View} tied to a {@link TimeItem}.
 * When TimeUpdaters are started they always perform an initial update of the View.
 * @param <V> The type of {@link View} updated by this TimeUpdater.
 */
public abstract class TimeUpdater<V extends View> {
    /**
     * One main-thread Handler shared by all updaters, so every update runs on the main thread.
     * removeCallbacks targets only this instance's runnable.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final String tag;
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            final V view = viewRef.get();
            // Once the view has been collected, nothing is rescheduled and the update chain ends.
            if (view != null) {
                // Updates the date and then resets the timer to realign the update with the
                // actual wall clock time.
                final long nextUpdateDelay = calculateNextUpdateDelay();
                MAIN_HANDLER.postDelayed(updateRunnable, nextUpdateDelay);
                logFormattedDelay(nextUpdateDelay);
                onTimeChanged(view);
            }
        }
    };
    private final WeakReference<V> viewRef;
    private boolean isRunning = false;

    /**
     * Initializes a new updater which updates the given {@link View}.
     *
     * @param tag Log tag to use for this updater
     * @param view View to update on a time change.
     */
    public TimeUpdater(final String tag,
                       @NonNull final V view) {
        this.tag = tag;
        // Held weakly, so a pending update does not keep the view alive.
        viewRef = new WeakReference<>(view);
    }

    /**
     * Starts this time updater. If this updater is already running, this method does nothing.
     * This method updates the View then schedules itself to be run later.
     */
    public void start() {
        final V view = viewRef.get();
        if (!isRunning && view != null) {
            // The first update runs synchronously on the calling thread. Later ones run on the
            // main thread.
            updateRunnable.run();
            isRunning = true;
        }
    }

    /**
     * Stops this time updater. If the updater is not running, this method does nothing.
     */
    public void stop() {
        final V view = viewRef.get();
        if (isRunning && view != null) {
            MAIN_HANDLER.removeCallbacks(updateRunnable);
            isRunning = false;
        }
    }

    /**
     * Collects and logs time diffs, helpful in case of expired timestamp values
     * @param millis - the number of milliseconds to reformat to hours and minutes
     */
    void logFormattedDelay(long millis) {
        if (FireLog.isLoggable(tag, Log.DEBUG)) {
            final long hours = TimeUnit.MILLISECONDS.toHours(millis);
            // Minutes left over after whole hours. For example, 5,400,000 ms logs as 1 hour and 30
            // minutes.
            final long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(hours);
            FireLog.d(tag, String.format("The current time is: %s, the next update will occur in %s hours " +
                            "and %s minutes",
                    new Date().toString(), hours, minutes));
        }
    }

    /**
     * Returns the number of milliseconds until the next update will be run.
     * @return the number of milliseconds until the next update
     */
    protected abstract long calculateNextUpdateDelay();

    /**
     * Updates the View with the most up-to-date content corresponding to the current date/time
     * @param textView View to update
     */
    protected abstract void onTimeChanged(final V textView);

    /**
     * Generic interface to allow a {@link TimeItem} to set itself up
     * on construction of a {@link TimeUpdater}
     */
    public interface TimeItemUpdater {
        void setTimeItem(final TimeItem timeItem);
    }
}
