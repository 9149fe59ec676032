package com.amazon.firelauncher.metrics;

import android.os.SystemClock;

import com.amazon.firecard.utility.FireLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Use this class to track the duration between the start and stop of an event or operation.
 *
 * @param <Key> The type of the timer key
 */
public class IntervalTracker<Key> {
    private static final String TAG = FireLog.getTag(IntervalTracker.class);

    private final Map<Key, Long> timerMap = new HashMap<>();

    /**
     * Starts timing an event, indexed by key
     * @param timerKey The key to index the event by
     */
    public void startTimer(final Key timerKey) {
        if (timerKey == null) {
            return;
        }

        // A repeated start keeps the first start time until stop or cancel.
        if (timerMap.containsKey(timerKey)) {
            return;
        }

        timerMap.put(timerKey, now());
    }

    /**
     * Stops a timer, indexed by key, and returns the time elapsed
     * @param timerKey The key to find the timer by
     * @return The time elapsed in ms. May return null if the operation isn't valid.
     */
    public Long stopTimer(final Key timerKey) {
        if (timerKey == null) {
            return null;
        }

        // Removing makes stop one-shot: a second stop, or a stop without a start, returns null.
        Long startTime = timerMap.remove(timerKey);
        if (startTime == null) {
            return null;
        }
        long elapsed = now() - startTime;
        return elapsed;
    }

    /**
     * Cancels a timer, indexed by key. While this does not report a time, it clears memory of having
     * started the timer, which avoids leaking timers that are never stopped.
     * @param timerKey The key to find the timer by
     */
    public void cancelTimer(Key timerKey) {
        timerMap.remove(timerKey);
    }

    private long now() {
        // Uptime does not go backwards, but it excludes deep sleep, so elapsed times leave out
        // time the device slept.
        return SystemClock.uptimeMillis();
    }
}
