package com.amazon.firelauncher.metrics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.FtueFlag;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.Utils;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Handles generating FTUE metrics.
 *
 * <p>Tracking stops by itself after the FTUE timeout; {@link #stopTracking()} stops it earlier.</p>
 */
public class FtueMetricsHandler implements DataSource.DataSourceListener<LauncherCard> {
    private static final String TAG = FireLog.getTag(FtueMetricsHandler.class);

    /**
     * 5 minutes = 300000 ms. It sets both the auto-stop delay and the cutoff beyond which a load
     * duration is dropped.
     */
    private static final long FTUE_TIMEOUT_TIME = TimeUnit.MINUTES.toMillis(5);

    private final Map<DataSource<LauncherCard>, Set<PendingFtueMetric>> pendingMetrics;
    /**
     * Set at construction, so every duration is measured from when this handler was created.
     */
    private final long ftueStartTime = SystemClock.elapsedRealtime();
    private final HandlerThread backgroundHandlerThread;
    private final Handler backgroundHandler;
    private final FtueFlag ftueFlag;

    public FtueMetricsHandler(final Context context, final MapCache mapCache, final MetricReporter minervaMetricReporter,
                              final Map<String, DataSource<LauncherCard>> cardSources) {
        ftueFlag = new FtueFlag(context.getApplicationContext(), "LAUNCHER_FTUE_FLAG");
        // WeakHashMap is not synchronized. After construction, every read and write happens on
        // backgroundHandler's thread.
        pendingMetrics = new WeakHashMap<>(cardSources.size());
        for (final String cardSourceName : cardSources.keySet()) {
            final DataSource<LauncherCard> cardSource = cardSources.get(cardSourceName);
            if (cardSourceName != null && cardSource != null) {
                cardSource.registerListener(this);
                // One pending metric per CountMetric per source, e.g. 3 sources give 9 metrics.
                final Set<PendingFtueMetric> pendingMetricsForCardSource = new HashSet<>(CountMetric.values().length);
                for (final CountMetric metric : CountMetric.values()) {
                    pendingMetricsForCardSource
                            .add(new PendingFtueMetric(cardSourceName, metric.countTarget, metric.metricsPrefix, minervaMetricReporter));
                }

                // Data sources are weakly held keys, so they can still be garbage collected.
                pendingMetrics.put(cardSource, pendingMetricsForCardSource);
            }
        }

        backgroundHandlerThread = new HandlerThread("FtueCardLoadMetricsThread", 1);
        backgroundHandlerThread.start();
        backgroundHandler = new Handler(backgroundHandlerThread.getLooper());

        // Posted before the timeout, so the FTUE check runs first on the background queue.
        reportPendingMetrics(mapCache);

        // Auto-unregister once the FTUE timeout has passed
        if (backgroundHandlerThread.isAlive()) {
            backgroundHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopTracking();
                }
            }, FTUE_TIMEOUT_TIME);
        }
    }

    @Override
    public void onReloaded(final DataSource<LauncherCard> dataSource, final List<LauncherCard> pastList,
                           final List<LauncherCard> newList) {

        cardsAdded(dataSource);
    }

    @Override
    public void onAdded(final DataSource<LauncherCard> dataSource, final LauncherCard item, final int index) {
        cardsAdded(dataSource);
    }

    @Override
    public void onUpdated(final DataSource<LauncherCard> dataSource, final LauncherCard pastItem, final LauncherCard currentItem,
                          final int pastIndex, final int currentIndex) {
        // Nothing to do
    }

    @Override
    public void onRemoved(final DataSource<LauncherCard> dataSource, final LauncherCard item, final int index) {
        // Nothing to do
    }

    private void cardsAdded(final DataSource<LauncherCard> dataSource) {
        // Time and count are taken on the calling thread, so they reflect when the cards arrived,
        // not when the background task runs.
        final long elapsedTime = SystemClock.elapsedRealtime() - ftueStartTime;
        final int count = dataSource.getCount();

        if (backgroundHandler.getLooper().getThread().isAlive()) {
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Null once the source's metrics all finished, tracking stopped, or the source
                    // was collected.
                    final Set<PendingFtueMetric> ftueMetrics = pendingMetrics.get(dataSource);
                    if (ftueMetrics == null) {
                        return;
                    }

                    for (final Iterator<PendingFtueMetric> i = ftueMetrics.iterator(); i.hasNext(); ) {
                        final PendingFtueMetric metric = i.next();
                        // count is the source's total, so a jump from 0 to 3 cards satisfies all
                        // three targets with the same elapsed time.
                        final boolean shouldRemove = metric.handleCardCountChange(count, elapsedTime);
                        if (shouldRemove) {
                            i.remove();
                        }
                    }

                    if (ftueMetrics.isEmpty()) {
                        pendingMetrics.remove(dataSource);
                        unregisterListenerFromDataSource(dataSource);
                    }
                }
            });
        }
    }

    private void reportPendingMetrics(final MapCache mapCache) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                final String accountId;
                try {
                    // Blocks the background thread. Card events posted meanwhile queue behind it,
                    // and each metric keeps its count until FTUE state is known.
                    accountId = mapCache.getAccountIdSync();
                } catch (final InterruptedException ex) {
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, "Interrupted waiting for account ID", ex);
                    }

                    // Restores the interrupt flag cleared by the caught exception.
                    Thread.currentThread().interrupt();
                    stopTracking();
                    return;
                }

                // If this returns false, tracking stops and no metric is ever recorded.
                if (!ftueFlag.getAndClear(accountId)) {
                    stopTracking();
                } else {
                    for (final Iterator<Map.Entry<DataSource<LauncherCard>, Set<PendingFtueMetric>>> i =
                            pendingMetrics.entrySet().iterator(); i.hasNext(); ) {

                        final Map.Entry<DataSource<LauncherCard>, Set<PendingFtueMetric>> entry = i.next();
                        final DataSource<LauncherCard> dataSource = entry.getKey();
                        final Set<PendingFtueMetric> metrics = entry.getValue();
                        if (dataSource != null && metrics != null) {
                            for (final Iterator<PendingFtueMetric> j = metrics.iterator(); j.hasNext(); ) {
                                if (j.next().handleFtueStateDetermined(true)) {
                                    j.remove();
                                }
                            }

                            if (metrics.isEmpty()) {
                                // Removing through the iterator keeps the entry-set iteration
                                // valid.
                                i.remove();
                                unregisterListenerFromDataSource(dataSource);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Unregistration always happens on the main thread, whichever thread asks for it.
     */
    private void unregisterListenerFromDataSource(final DataSource<LauncherCard> dataSource) {
        Utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                dataSource.unregisterListener(FtueMetricsHandler.this);
            }
        });
    }

    public void stopTracking() {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The loop only posts to the main thread and does not modify the map, so clearing
                // afterwards is safe.
                for (final DataSource<LauncherCard> dataSource : pendingMetrics.keySet()) {
                    unregisterListenerFromDataSource(dataSource);
                }

                pendingMetrics.clear();
                // quit() drops queued messages, including the pending timeout and any queued card
                // updates. Later cardsAdded calls see a dead thread and post nothing.
                backgroundHandlerThread.quit();
            }
        };

        // Runs inline from the timeout or reportPendingMetrics, since they are already on this
        // thread. If the thread has already quit, nothing happens.
        if (Thread.currentThread() == backgroundHandler.getLooper().getThread()) {
            runnable.run();
        } else if (backgroundHandler.getLooper().getThread().isAlive()) {
            backgroundHandler.post(runnable);
        }
    }

    private enum CountMetric {
        ONE(1, "FTUE_FIRST_CARD"),
        TWO(2, "FTUE_SECOND_CARD"),
        THREE(3, "FTUE_THIRD_CARD");

        private final int countTarget;
        private final String metricsPrefix;

        CountMetric(final int countTarget, final String metricsPrefix) {
            this.countTarget = countTarget;
            this.metricsPrefix = metricsPrefix;
        }

    }

    private static class PendingFtueMetric {
        private final int targetSize;
        private final String action;
        private final String target;
        private final String dcmMetricName;
        private final MetricReporter minervaMetricReporter;
        private int currentSize;
        private long elapsedTime;
        private boolean reported;
        private Boolean inFtue;

        public PendingFtueMetric(final String target, final int size, final String metricName, final MetricReporter minervaMetricReporter) {
            targetSize = size;
            // E.g. FTUE_SECOND_CARD with source name home gives FTUE_SECOND_CARD_home.
            dcmMetricName = metricName + "_" + target;
            action = metricName;
            this.target = target;
            this.minervaMetricReporter = minervaMetricReporter;
        }

        /**
         * @param newCardCount  The new number of cards loaded
         * @param elapsedTime   The elapsed time, in milliseconds, from the start of tracking to the time the cards were loaded
         * @return  True if the metric is reported or deemed irrelevant, or false if it is still pending. If true returned, the metric
         *          should be considered complete and removed from tracking.
         */
        public boolean handleCardCountChange(final int newCardCount, final long elapsedTime) {
            // If currently less than the target size, track the number of cards loaded and the elapsed time.
            //
            // We only care about their data up to the time when they load this many cards so we don't need to track anything else.
            if (currentSize < targetSize) {
                // Count and time freeze at the first load that reaches the target. E.g. with
                // target 2 and loads of 1, then 3 at 800 ms, then 5, it keeps 3 and 800.
                currentSize = newCardCount;
                this.elapsedTime = elapsedTime;
            }

            return reportMetricIfReady();
        }

        /**
         * @param inFtue    True if it is determined the device is in FTUE, or false if it is decided it is not in FTUE.
         * @return  True if the metric is reported or deemed irrelevant, or false if it is still pending. If true returned, the metric
         *          should be considered complete and removed from tracking.
         */
        public boolean handleFtueStateDetermined(final boolean inFtue) {
            this.inFtue = inFtue;
            return reportMetricIfReady();
        }

        /**
         * @return  True if the metric is reported or deemed irrelevant, or false if it is still pending. If true returned, the metric
         *          should be considered complete and removed from tracking.
         */
        private boolean reportMetricIfReady() {
            // Makes later calls no-ops, so each metric is recorded at most once.
            if (reported) {
                return true;
            } else if (inFtue == null) {
                // Haven't decided if FTUE yet
                return false;
            } else if (!inFtue) {
                // Not FTUE, so can't report metric
                reported = true;
                return true;
            }

            // The target card count must be reached before we can report
            if (currentSize >= targetSize) {
                // Strictly greater, so a load at exactly 300000 ms is still reported.
                if (elapsedTime > FTUE_TIMEOUT_TIME) {
                    // Loaded after the FTUE timeout, so the metric is dropped
                    reported = true;
                    return true;
                }

                try {
                    minervaMetricReporter.record(new EventMetric(MetricsComponent.FTUE.toString(), action)
                        .addTarget(target)
                        .addDuration(elapsedTime));
                } catch (final MetricsValidationException ex) {
                    RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", ex);
                }

                // Set even if record threw, so a failed metric is never retried.
                reported = true;
                return true;
            } else {
                return false;
            }
        }

    }

}
