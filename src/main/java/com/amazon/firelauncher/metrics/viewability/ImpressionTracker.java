/*
 * Turns page snapshots into impression tracking by fanning each snapshot out to one calculator per
 * measured metric, all on a single handler thread. onSnapshot queues a tracking message and
 * re-arms a timeout message for each calculator. A calculator's onTimeout therefore runs only when
 * no newer snapshot arrives within that metric's visibility duration. clearImpressions queues a
 * clear message delayed past any pending timeout. Events the calculators publish pass through a
 * wrapping publisher that also notifies registered impression listeners, and the calculator list
 * is filled by init, which create calls after construction.
 */
package com.amazon.firelauncher.metrics.viewability;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.utils.Systrace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tracks impressions for the measured {@link ImpressionMetric}s. For each measured impression metric, an
 * {@link ImpressionCalculator} is created to do the actual tracking.
 *
 * Snapshots and timeouts are processed on a {@link Handler} running on the supplied looper.
 */
public class ImpressionTracker implements SnapshotObserver {
    private static final String TAG = FireLog.getTag(ImpressionTracker.class);

    /**
     * the set of active metrics that will be measured
     */
    private final ImpressionMetrics impressionMetrics;

    /**
     * one calculator per measured impression metric
     */
    private final List<ImpressionCalculator> impressionCalculators;

    /**the handler to execute the actual impression tracking, timeouts and clearing */
    private final Handler snapshotHandler;

    /**
     * wraps the supplied publisher and additionally notifies the registered impression listeners
     */
    private final Publisher publisherDelegate;
    /**
     * A copy-on-write set, so listeners may be added or removed from other threads while the
     * handler thread iterates, and adding the same listener twice keeps one entry.
     */
    private final Set<ImpressionListener> impressionListeners;

    /**
     * Listens for changes of the active {@link ImpressionMetric}s; changes are only logged.
     */
    private final ImpressionMetricChangeListener listener = new ImpressionMetricChangeListener() {
        @Override
        public void onImpressionMetricsChanged(List<ImpressionMetric> newMetrics) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "handling impression change");
            }
        }
    };

    interface OnImpressionsClearedCallback {
        /**
         * Called once all the impressions have been cleared
         */
        void onImpressionsCleared();
    }

    /**
     * Always forwards to the wrapped publisher first, then notifies every listener only when slot
     * info, its reporting info and the event are all non-null and the slot was not recorded in the
     * background.
     */
    private class NotifyingPublisher implements Publisher {
        final Publisher base;

        public NotifyingPublisher(final Publisher base) {
            this.base = base;
        }

        @Override
        public void publish(Event event, SlotMetricInfo slotMetricInfo) {
            base.publish(event, slotMetricInfo);
            if (slotMetricInfo != null && slotMetricInfo.getMetricReportingInfo() != null && event != null) {
                ImpressionListener impressionListener;
                if (slotMetricInfo.recordedInBackground()) {
                    return;
                }
                // The update clause runs after each body, so every listener fetched by next() is
                // notified once before hasNext() is checked again.
                for (Iterator it = impressionListeners.iterator(); it.hasNext(); impressionListener.onImpression(slotMetricInfo.getMetricReportingInfo(), event)) {
                    impressionListener = (ImpressionListener) it.next();
                }
            }
        }
    }

    /**
     * Builds the handler on the given looper but creates no calculators, so an instance used
     * without init tracks nothing.
     */
    ImpressionTracker(final Looper snapshotLooper, final ImpressionMetrics impressionMetrics, final Publisher publisherDelegate) {
        snapshotHandler = new Handler(snapshotLooper, new ImpressionHandlerCallback());
        this.impressionMetrics = impressionMetrics;
        this.impressionCalculators = new ArrayList<>();
        this.impressionListeners = new CopyOnWriteArraySet();
        this.publisherDelegate = new NotifyingPublisher(publisherDelegate);
    }

    /**
     * creates a fully configured instance whose {@link android.os.Handler} runs on the ad metrics thread
     */
    public static ImpressionTracker create(final Context context) {
        Systrace.traceBegin("ImpressionTracker::create");
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Creating impression tracker");
        }

        // init must follow construction: it builds the calculators from the metrics returned at
        // this moment and subscribes to metric changes.
        ImpressionTracker impressionTracker = new ImpressionTracker(AdMetricsThread.getLooper(), new RemoteImpressionMetrics(), new ReportingPublisherDelegate(context));
        impressionTracker.init();

        Systrace.traceEnd(); // ImpressionTracker::create

        return impressionTracker;
    }

    /**
     * Delays the clear by the longest visibility duration among calculators that still have a
     * timeout queued, so those timeouts, due no later than that, run before impressions are
     * cleared. Example: pending timeouts for 1000 and 2000 ms metrics give a 2000 ms delay; with
     * none pending the clear is queued with no delay.
     */
    public void clearImpressions(final OnImpressionsClearedCallback callback) {
        long timeoutDuration = 0;

        for (int i = this.impressionCalculators.size() - 1; i >= 0; i--) {
            int timeoutValue = getTimeoutWhatValue(i);
            if (this.snapshotHandler.hasMessages(timeoutValue)) {
                ImpressionCalculator calculator = this.impressionCalculators.get(i);
                timeoutDuration = Math.max(timeoutDuration, calculator.getMetric().getVisibilityDuration());
            }
        }

        Handler handler = this.snapshotHandler;
        handler.sendMessageDelayed(handler.obtainMessage(2, callback), timeoutDuration);
    }

    private void init() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Initializing impression tracker");
        }

        for (ImpressionMetric metric : this.impressionMetrics.getMetrics()) {
            this.impressionCalculators.add(new ImpressionCalculator(metric, this.publisherDelegate));
        }

        this.impressionMetrics.addListener(this.listener);
    }

    @Override
    public void onSnapshot(PageSnapshot pageSnapshot) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, String.format("Inside onSnapshot for %s", pageSnapshot.getPageType()));
        }

        // Queued before the timeouts are re-armed, so each calculator tracks this snapshot before
        // any timeout computed from it.
        this.snapshotHandler.obtainMessage(0, pageSnapshot).sendToTarget();

        // reset all the timeout messages
        for (int i = this.impressionCalculators.size() - 1; i >= 0; i--) {
            sendTimeoutMessage(pageSnapshot, i);
        }
    }

    public void addImpressionListener(final ImpressionListener listener) {
        this.impressionListeners.add(listener);
    }

    public void removeImpressionListener(final ImpressionListener listener) {
        this.impressionListeners.remove(listener);
    }

    /**
     * Replaces the calculator's pending timeout with one due after its metric's visibility
     * duration. The deadline, snapshot time plus duration, is split into high and low 32-bit
     * halves in arg1 and arg2 because a message carries only ints; 0x100000005 gives arg1 1 and
     * arg2 5.
     */
    private void sendTimeoutMessage(final PageSnapshot pageSnapshot, int index) {
        ImpressionCalculator calculator = this.impressionCalculators.get(index);
        Message message = this.snapshotHandler.obtainMessage();
        message.what = getTimeoutWhatValue(index);

        ImpressionMetric metric = calculator.getMetric();

        long time = pageSnapshot.getTimeUTC() + metric.getVisibilityDuration();
        message.arg1 = (int) (time >> 32);
        message.arg2 = (int) time;

        // Drops the timeout queued by the previous snapshot, so only the latest one can fire.
        this.snapshotHandler.removeMessages(message.what);
        this.snapshotHandler.sendMessageDelayed(message, metric.getVisibilityDuration());
    }

    private final class ImpressionHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(android.os.Message message) {
            ImpressionTracker.this.handleMessage(message);
            return false;
        }
    }

    /**
     * Dispatches by what value: 0 tracks a snapshot in every calculator, 2 clears every calculator
     * and then calls the optional callback, and values from 65536 up are timeouts whose low 16
     * bits give the calculator index; other values below 65536 are ignored.
     */
    private void handleMessage(Message message) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "in handleMessage() for message " + message.what);
        }

        int whatValue = message.what;
        if (whatValue < 65536) {
            if (whatValue != 0) {
                if (whatValue == 2) {
                    for (ImpressionCalculator calculator : this.impressionCalculators) {
                        calculator.clearImpressions();
                    }

                    OnImpressionsClearedCallback callback = (OnImpressionsClearedCallback) message.obj;
                    if (callback != null) {
                        callback.onImpressionsCleared();
                    }
                }
            } else {
                PageSnapshot snapshot = (PageSnapshot) message.obj;
                for (ImpressionCalculator calculator : this.impressionCalculators) {
                    calculator.track(snapshot);
                }
            }
        } else {
            // Masking arg2 stops its sign bit from spreading into the high half, so arg1 1 and
            // arg2 -1 rebuild 0x1FFFFFFFF.
            long timeoutValue = (((long) message.arg1) << 32) | (((long) message.arg2) & 4294967295L);
            // The short cast keeps the low 16 bits, undoing getTimeoutWhatValue: what 65539
            // selects calculator 3.
            this.impressionCalculators.get((short) whatValue).onTimeout(timeoutValue);
        }
    }

    /**
     * Setting bit 16 keeps every timeout what value at 65536 or more, apart from the track (0) and
     * clear (2) messages; index 0 maps to 65536.
     */
    private int getTimeoutWhatValue(int index) {
        return (index & 65535) | 65536;
    }

    public interface ImpressionListener {
        void onImpression(MetricReportingInfo metricReportingInfo, Event event);
    }
}
