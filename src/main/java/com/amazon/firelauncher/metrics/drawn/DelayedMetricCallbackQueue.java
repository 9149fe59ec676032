/*
 * Holds callbacks waiting for a delayed metric and notifies each with one of report, cancel or
 * timeout. onReported and onCancel drain the whole queue, calling every callback that is still
 * queued. offer with a timeout also posts a delayed task on the handler, which calls onTimeout
 * only if the callback is still queued when it fires.
 */
package com.amazon.firelauncher.metrics.drawn;

import static com.amazon.firecard.utility.FireLog.isLoggable;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.VisibleForTesting;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.metrics.DelayedMetric;

import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DelayedMetricCallbackQueue extends ConcurrentLinkedQueue<DelayedMetric.Callback> {
    private static final String TAG = FireLog.getTag(DelayedMetricCallbackQueue.class);
    private final Handler handler;

    public DelayedMetricCallbackQueue() {
        this(new Handler(Looper.getMainLooper()));
    }

    @VisibleForTesting
    DelayedMetricCallbackQueue(Handler handler) {
        this.handler = handler;
    }

    @Override
    public boolean offer(DelayedMetric.Callback callback) {
        // Offering without a timeout passes -1, so the callback waits only for a report or a
        // cancel.
        return offer(callback, -1);
    }

    public boolean offer(final DelayedMetric.Callback callback, final long timeoutMillis) {
        if (!super.offer(callback)) {
            return false;
        }

        // -1 is the sentinel for "no timeout"; any other value, including 0, schedules a timeout
        // task.
        if (timeoutMillis == -1) {
            if (isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Timeout was not set up");
            }
            return true;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // remove succeeds only if no drain has polled this callback yet, so whichever of
                // the drain or the timeout removes it first is the one that notifies it.
                if (!remove(callback)) {
                    return;
                }
                if (isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format(Locale.US,
                            "Timeout after %d milliseconds, execute callback right away", timeoutMillis));
                }
                callback.onTimeout();
            }
        }, timeoutMillis);

        return true;
    }

    public void onReported(DelayedMetric delayedMetric) {
        DelayedMetric.Callback callback;
        // Polls until the queue is empty, so callbacks offered while the drain is running are also
        // delivered.
        while ((callback = poll()) != null) {
            callback.onReported(delayedMetric);
        }
    }

    public void onCancel() {
        DelayedMetric.Callback callback;
        while ((callback = poll()) != null) {
            callback.onCancel();
        }
    }
}
