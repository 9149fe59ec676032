/*
 * Records when each ad impression was first seen, keeps those times in a SharedPreferences file,
 * and forgets ads that leave the card data source. The ImpressionTracker listener stores the first
 * timestamp for each impression id and schedules a debounced rewrite of the whole file on a
 * background thread. The data source listener keeps creation times for ads present in the cards
 * and prunes times for ads that disappear. The constructor registers both listeners, loads
 * persisted times on the executor, replays a reload on the main thread, and then marks the object
 * initialized.
 */
package com.amazon.firelauncher.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.util.Log;

import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firecard.template.utils.ReportableItem;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.Initialized;
import com.amazon.firecard.utility.PrioritizedThread;
import com.amazon.firelauncher.metrics.viewability.Event;
import com.amazon.firelauncher.metrics.viewability.ImpressionTracker;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.Debouncer;
import com.amazon.firelauncher.utils.Utils;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class AdImpressionHistory implements Initialized<AdImpressionHistory> {
    private static final String TAG = FireLog.getTag(AdImpressionHistory.class);

    /**
     * Debouncer built with a two-second window that can also run a task at once on the same
     * scheduled executor; persistence writes go through debounce, while the startup load goes
     * through executeImmediately.
     */
    static class Executor extends Debouncer {
        /**
         * Shared by every instance made with the public constructor, so all their loads and writes
         * run on one background-priority thread.
         */
        private static final Executor INSTANCE = new Executor(TimeUnit.SECONDS, 2,
                Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable r) {
                return new PrioritizedThread(
                        r, AdImpressionHistory.class.getSimpleName(), Process.THREAD_PRIORITY_BACKGROUND);
            }
        }));

        /**
         * Kept so executeImmediately can submit work straight to the executor that the debounced
         * tasks also use, with no delay.
         */
        private final java.util.concurrent.Executor executor;

        public Executor(final TimeUnit timeUnit,
                        final long duration,
                        final ScheduledExecutorService executor) {
            super(timeUnit, duration, executor);
            this.executor = executor;
        }

        /**
         * Runs the task as soon as the executor thread is free.
         */
        public void executeImmediately(final Runnable r) {
            executor.execute(r);
        }
    }

    private final Initialized.InitializationHandler<AdImpressionHistory> initHandler;
    private final DataSource<LauncherCard> adDataSource;
    private final Executor executor;
    private final SharedPreferences prefs;

    /**
     * Impression id mapped to the wall-clock milliseconds of its first impression. It is a
     * concurrent map because it is filled on the executor thread at load, changed by both
     * listeners and read by the debounced writer.
     */
    private final ConcurrentHashMap<String, Long> adImpressionTimes = new ConcurrentHashMap<>();
    private final Map<String, Long> adImpressionsExternal = Collections.unmodifiableMap(adImpressionTimes);

    /**
     * Creation time of each ad found in the data source, keyed by impression id. Its keys,
     * together with adImpressionTimes, seed the stale set in onReloaded.
     */
    private final Map<String, Long> adCreationTimes = new HashMap<>();

    private final ImpressionTracker.ImpressionListener impressionListener = new ImpressionTracker.ImpressionListener() {
        @Override
        public void onImpression(final MetricReportingInfo metricReportingInfo, final Event event) {
            // putIfAbsent keeps the earliest time: an impression for id x at 1000 and another at
            // 2000 leaves 1000, and the second call returns non-null, so no write is scheduled.
            if (adImpressionTimes.putIfAbsent(metricReportingInfo.getImpressionId(),
                                              System.currentTimeMillis()) == null) {
                // Note this is a new impression, persist this to SharedPreferences
                executor.debounce(new Runnable() {
                    @Override @SuppressLint("ApplySharedPref")
                    public void run() {
                        // Clearing and then writing every entry makes the file mirror the map, so
                        // ids pruned by the data source listener also vanish from disk on the next
                        // write. Debouncing folds a burst of new impressions into one write.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.clear();
                        for (Map.Entry<String, Long> entry : adImpressionTimes.entrySet()) {
                            editor.putLong(entry.getKey(), entry.getValue());
                        }
                        // commit blocks until the data is written, which runs on the executor
                        // thread and not the caller's.
                        editor.commit();
                    }
                });
            }
        }
    };

    /**
     * Callback given each impression id found in a card, together with its MetricReportingInfo.
     */
    private interface MetricInfoTraverser {
        void traverse(String impressionId, MetricReportingInfo metricReportingInfo);
    }

    private final DataSource.DataSourceListener<LauncherCard> adDataSourceListener =
            new DataSource.DataSourceListener<LauncherCard>() {
        @Override
        public void onReloaded(DataSource<LauncherCard> source, List<LauncherCard> previousData,
                List<LauncherCard> newData) {
            // Starts as every id known to either map. Ids still present in the source are struck
            // out during traversal, leaving only stale ones. Example: the maps hold a, b and c and
            // the source has a and d, so d gains a creation time and {b, c} is removed.
            final Set<String> deletedAds = new HashSet<>(adCreationTimes.keySet());
            deletedAds.addAll(adImpressionTimes.keySet());
            // Reads the source's current items; the previousData and newData arguments are not
            // used.
            for (LauncherCard card : source.getItems()) {
                traverseMetricInfos(card, new MetricInfoTraverser() {
                    @Override
                    public void traverse(String impressionId,
                                         MetricReportingInfo metricReportingInfo) {
                        adCreationTimes.put(impressionId, metricReportingInfo.getCreationTime());
                        deletedAds.remove(metricReportingInfo.getImpressionId());
                    }
                });
            }
            // Impression times dropped here leave the preferences file only when a later debounced
            // write rewrites it.
            for (String proxyId : deletedAds) {
                adImpressionTimes.remove(proxyId);
                adCreationTimes.remove(proxyId);
            }
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "onReloaded, tracking " + adCreationTimes.size() + " ad impression(s)");
            }
        }

        @Override
        public void onAdded(DataSource<LauncherCard> source, LauncherCard item, int index) {
            // Only creation times are added; impression times for the new ads come from the
            // impression listener.
            traverseMetricInfos(item, new MetricInfoTraverser() {
                @Override
                public void traverse(String imageId, MetricReportingInfo metricReportingInfo) {
                    adCreationTimes.put(imageId, metricReportingInfo.getCreationTime());
                }
            });
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "onAdded, tracking " + adCreationTimes.size() + " ad impression(s)");
            }
        }

        @Override
        public void onRemoved(DataSource<LauncherCard> source, LauncherCard item, int index) {
            traverseMetricInfos(item, new MetricInfoTraverser() {
                @Override
                public void traverse(String imageId, MetricReportingInfo metricReportingInfo) {
                    // forget the impression and creation times of the removed card's ads
                    adImpressionTimes.remove(imageId);
                    adCreationTimes.remove(imageId);
                }
            });
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "onRemoved, tracking " + adCreationTimes.size() + " ad impression(s)");
            }
        }

        @Override
        public void onUpdated(DataSource<LauncherCard> source, LauncherCard previousItem,
                LauncherCard updatedItem, int previousIndex, int updatedIndex) {
            // Initial capacity is only a sizing hint taken from the previous template's item
            // count.
            final Set<String> deletedAds = new HashSet<>(previousItem.getFirstTemplate().getItemCount());

            // Ids of the old card are collected, then any that are still in the updated card are
            // struck out. Example: previous {a, b} and updated {b, c} give creation times for b
            // and c, and leave {a} to delete.
            traverseMetricInfos(previousItem, new MetricInfoTraverser() {
                @Override
                public void traverse(String previousId, MetricReportingInfo metricReportingInfo) {
                    deletedAds.add(previousId);
                }
            });
            traverseMetricInfos(updatedItem, new MetricInfoTraverser() {
                @Override
                public void traverse(String updatedId, MetricReportingInfo metricReportingInfo) {
                    adCreationTimes.put(updatedId, metricReportingInfo.getCreationTime());
                    deletedAds.remove(updatedId);
                }
            });
            ((AbstractMap<String, Long>) adImpressionTimes).keySet().removeAll(deletedAds);
            // Deletes the dropped ids from both maps through their key sets.
            adCreationTimes.keySet().removeAll(deletedAds);
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "onUpdated, tracking " + adCreationTimes.size() + " ad impression(s)");
            }
        }

        // traverse all the impression Metric info objects declared in a LauncherCard
        private void traverseMetricInfos(LauncherCard card,
                AdImpressionHistory.MetricInfoTraverser traverser) {
            // Only the images of the card's first template are examined.
            List<? extends ReportableItem> images = card.getFirstTemplate().getImages();
            if (images == null) {
                // cards without images have nothing to track
                return;
            }
            for (ReportableItem image : images) {
                MetricReportingInfo metricReportingInfo = image.getMetricReportingInfo();
                // Images with no reporting info, or with info lacking an impression id, are
                // skipped.
                if (metricReportingInfo == null || metricReportingInfo.getImpressionId() == null) {
                    // ignore non-impression MetricReportingInfo if present
                    continue;
                }
                traverser.traverse(metricReportingInfo.getImpressionId(), metricReportingInfo);
            }
        }
    };

    /**
     * Takes the executor as a parameter; the public constructor passes the shared instance.
     * Listeners are registered before the load task runs, so impressions can be recorded while
     * loading is still in progress.
     */
    AdImpressionHistory(final String persistId,
                        final Context context,
                        final ImpressionTracker impressionTracker,
                        final DataSource<LauncherCard> adDataSource,
                        final Executor executor) {
        this.executor = executor;
        // One private preferences file per persistId keeps separate histories apart.
        prefs = context.getSharedPreferences(
                "ad_impression_history_" + persistId,
                Context.MODE_PRIVATE);
        initHandler = Initialized.InitializationHandler.create(this);
        this.adDataSource = adDataSource;
        adDataSource.registerListener(adDataSourceListener);
        impressionTracker.addImpressionListener(impressionListener);
        // Loading runs on the executor so the disk read stays off the calling thread.
        executor.executeImmediately(new Runnable() {
            @Override
            public void run() {
                // load persisted ad impressions
                final Map<String, ?> allImpressions = prefs.getAll();
                // The unchecked cast relies on every value being a Long, which holds for values
                // written by the debounced writer's putLong. put overwrites, so a persisted time
                // replaces one recorded live for the same id before loading finished.
                for (@SuppressWarnings("unchecked") final Map.Entry<String, Long> entry
                        : ((Map<String, Long>) allImpressions).entrySet()) {
                    adImpressionTimes.put(entry.getKey(), entry.getValue());
                }
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Loaded " + allImpressions.size() +  " tracked impression(s)");
                }
                // If the data source is already initialized, a reload is replayed with its current
                // items on the main thread. This fills creation times and prunes loaded
                // impressions whose ads are no longer present.
                Utils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (adDataSource.isInitialized()) {
                            adDataSourceListener.onReloaded(adDataSource,
                                    Collections.<LauncherCard>emptyList(),
                                    adDataSource.getItems());
                        }
                    }
                });
                // Set on the executor thread right after the replay is posted, so listeners may
                // hear of initialization before that main-thread prune has run.
                initHandler.setInitialized();
            }
        });
    }

    public AdImpressionHistory(final String persistId,
                               final Context context,
                               final ImpressionTracker impressionTracker,
                               final DataSource<LauncherCard> adDataSource) {
        this(persistId, context, impressionTracker, adDataSource, Executor.INSTANCE);
    }

    /**
     * Returns null for an id never seen, or for one that has been pruned.
     */
    public Long getImpressionTime(final String impressionId) {
        return adImpressionTimes.get(impressionId);
    }

    public void tearDown() {
        // Stops data source callbacks, so creation times and pruning are no longer updated.
        adDataSource.unregisterListener(adDataSourceListener);
    }

    //Methods to implement Initialized
    @Override
    public boolean isInitialized() {
        // Becomes true once the startup load task has finished.
        return initHandler.isInitialized();
    }

    @Override
    public void addInitializationListener(
            final Initialized.InitializationListener<AdImpressionHistory> initializationListener) {
        initHandler.addInitializationListener(initializationListener);
    }

    @Override
    public void removeInitializationListener(
            final Initialized.InitializationListener<AdImpressionHistory> initializationListener) {
        initHandler.removeInitializationListener(initializationListener);
    }
}
