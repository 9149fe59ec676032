package com.amazon.firelauncher.metrics;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.firecard.consumer.util.TimeProvider;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * This class is responsible for tracking the time it takes from when a producer starts being
 * tracked until a card from that producer shows up in the data source. If no card arrives
 * within the timeout, a sync failure is reported instead.
 */
public class ProducerLoadTimeMetricsHandler implements DataSource.DataSourceListener<LauncherCard> {

    private static final String TAG = FireLog.getTag(ProducerLoadTimeMetricsHandler.class);
    /**
     * Five minutes. The log message in the timeout runnable repeats this figure, so change both
     * together.
     */
    private static final long TIME_OUT = TimeUnit.MINUTES.toMillis(5);

    private final Handler mainHandler;
    private final MetricReporter minervaMetricReporter;
    private final String event;

    // Maps producer id -> time
    final private Map<String, Long> trackedProducers = new HashMap<>();
    /**
     * Holds the pending timeout runnable for each producer id so untrack can cancel it. It is kept
     * in step with trackedProducers.
     */
    final Map<String, Runnable> timeOutRunnables;


    /**
     * Timeouts are posted to the main looper, so timeout runnables run on the main thread. Neither
     * map is locked.
     */
    public ProducerLoadTimeMetricsHandler(final MetricReporter minervaMetricReporter, final String event) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.minervaMetricReporter = minervaMetricReporter;
        this.event = event;
        this.timeOutRunnables = new HashMap<>();
    }

    /**
     * Each id is re-tracked. An id that is already tracked gets a fresh start time and a fresh
     * timeout.
     */
    public void track(final Set<String> allProducerIds) {
        for (String producerId : allProducerIds) {
            track(producerId);
        }
    }

    public void track(final String producerId) {
        // Clears any earlier start time and cancels its pending timeout. Re-tracking a producer
        // therefore never leaves two timeouts posted or measures from an older start time.
        untrack(producerId);

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Tracking producer load time: " + producerId);
        }

        // Start time in milliseconds. The load_time reported later is measured from this value.
        trackedProducers.put(producerId, TimeProvider.getCurrentTimeMillis());

        // Start a timeout timer for the producer so that if a producer fails to sync within a
        // certain amount of time, then they won't be "tracked" anymore.
        Runnable timeOutRunnable = new Runnable() {
            @Override
            public void run() {
                // Removing the entry first means a card that arrives after the timeout finds no
                // start time and reports no load_time.
                untrack(producerId);

                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Producer " + producerId + " failed to sync within 5 minutes for event: " + event);
                }
                try {
                    minervaMetricReporter.record(new EventMetric(
                            MetricsComponent.CARDS.toString(),
                            "sync_fail")
                            .addTarget(event)
                            .addProducer(producerId));
                } catch (final MetricsValidationException exception) {
                    RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", exception);
                }
            }
        };
        timeOutRunnables.put(producerId, timeOutRunnable);
        // The runnable instance is what removeCallbacks matches in untrack. A new Runnable per
        // call lets each producer's timeout be cancelled on its own.
        mainHandler.postDelayed(timeOutRunnable, TIME_OUT);
    }

    /*
     * Untracks a producer. Accomplishes the following:
     *  1. Remove the tracking flag within the trackedProducers array
     *  2. Stop the corresponding timeout runnable associated with that producer.
     **/
    private void untrack(final String producerId) {
        // Either map may hold the id. For a producer that was never tracked, untrack does nothing
        // and logs nothing.
        if (trackedProducers.containsKey(producerId) || timeOutRunnables.containsKey(producerId)) {
            trackedProducers.remove(producerId);
            final Runnable timeOutRunnable = timeOutRunnables.remove(producerId);
            if (timeOutRunnable != null) {
                mainHandler.removeCallbacks(timeOutRunnable);
            }

            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Untracking producer load time: " + producerId);
            }
        }
    }

    /**
     * Reports the load time of a producer. Only reports it if the card originated from a tracked
     * producer.
     */
    protected void reportCardLoadTimeIfNeeded(final LauncherCard card) {
        final String producerId = card.getProducerId();
        // This is null for producers that are untracked, already reported or timed out, so each
        // tracking reports at most one load time.
        final Long loadStartTime = trackedProducers.get(producerId);
        if (loadStartTime == null) {
            // We aren't interested in this card's producer as we aren't tracking it
            return;
        }

        // Example: tracked at 1000 ms and the first card seen at 4500 ms gives a duration of 3500.
        final long cardLoadTime = TimeProvider.getCurrentTimeMillis() - loadStartTime;
        try {
            minervaMetricReporter.record(new EventMetric(
                    MetricsComponent.CARDS.toString(),
                    "load_time")
                    .addTarget(event)
                    .addProducer(producerId)
                    .addDuration(cardLoadTime));
        } catch (final MetricsValidationException exception) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", exception);
        }
        // Untracking after recording also cancels the sync_fail timeout. It still runs if
        // recording threw and warnOrDie returned.
        untrack(producerId);
    }

    /**
     * Reports that a producer's corresponding cards had already loaded. This is NOT the same as
     * tracking, which reports how long it takes for the producer's cards to show up.
     */
    public void reportLoaded(final String producerId) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Report producer already loaded: " + producerId);
        }
        try {
            minervaMetricReporter.record(new EventMetric(
                    MetricsComponent.CARDS.toString(),
                    "loaded")
                    .addTarget(event)
                    .addProducer(producerId));
        } catch (final MetricsValidationException exception) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", exception);
        }
    }

    // Begin of listener methods for DataSourceListener
    @Override
    public void onReloaded(final DataSource<LauncherCard> dataSource, final List<LauncherCard> oldItems, final List<LauncherCard> newItems) {
        // A reload without a new list reports nothing, and tracking and timeouts stay as they
        // were.
        if (newItems == null) {
            return;
        }

        for (final LauncherCard card : newItems) {
            reportCardLoadTimeIfNeeded(card);
        }
    }

    @Override
    public void onAdded(final DataSource<LauncherCard> dataSource, final LauncherCard addedItem, final int index) {
        reportCardLoadTimeIfNeeded(addedItem);
    }

    @Override
    public void onUpdated(final DataSource<LauncherCard> dataSource, final LauncherCard removedItem, final LauncherCard addedItem, final int removedIndex, final int addedIndex) {
        // Only the incoming card can count as the producer's arrival; the replaced card is
        // ignored.
        reportCardLoadTimeIfNeeded(addedItem);
    }

    @Override
    public void onRemoved(final DataSource<LauncherCard> dataSource, final LauncherCard removedItem, final int index) {
        // nothing to do
    }
    // End of listener methods for DataSourceListener
}
