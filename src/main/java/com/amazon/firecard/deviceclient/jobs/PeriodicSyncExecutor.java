/*
 * Decides which card producers are due for a sync and asks CardProducer to sync them, keeping each
 * last-sync time in shared preferences. performSync loads a map of producer ids to intervals from
 * the remote setting "producer_sync_interval_minutes". When that map is empty, it falls back to
 * one all-producer sync at most once a day; otherwise performScheduledSync compares each
 * producer's "<id>_last_synced_time_ms" with its interval and sends every due id in one
 * PERIODIC_SYNC event. Timestamps are written only after CardProducer reports success, so a failed
 * sync stays due for the next run. Each outcome is reported as an EventMetric under
 * PeriodicSyncScheduler.COMPONENT.
 */
package com.amazon.firecard.deviceclient.jobs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.firecard.arcus.ArcusUtils;
import com.amazon.firecard.deviceclient.CallResult;
import com.amazon.firecard.deviceclient.CardProducer;
import com.amazon.firecard.deviceclient.utils.DeviceClientSharedPrefs;
import com.amazon.firecard.deviceclient.utils.Metrics;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.cardproducer.utils.arcus.ProducerArcusConfigs;
import com.amazon.firelauncher.cardproducer.utils.arcus.settings.SettingsUtils;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a class responsible for actually executing the periodic sync, which is needed to update
 * all the producers periodically.
 * The class is responsible for delegating the producers that are due for a sync to start their syncs.
 */
public class PeriodicSyncExecutor {

    private static final String TAG = FireLog.getTag(PeriodicSyncExecutor.class);
    /**
     * One day, or 86,400,000 ms. It is both the minimum gap between fallback syncs and the
     * interval given to a producer whose configured value cannot be read as an int.
     */
    private static final long FALLBACK_SYNC_INTERVAL_MS = TimeUnit.DAYS.toMillis(1);

    private static PeriodicSyncExecutor instance;

    /**
     * Synchronized so that concurrent first calls create a single instance. The context passed on
     * later calls is ignored and the first caller's context is kept.
     */
    public static synchronized PeriodicSyncExecutor getInstance(final Context context) {
        if (instance == null) {
            instance = new PeriodicSyncExecutor(context);
        }

        return instance;
    }

    private final Context context;
    private final CardProducer cardProducer;
    private final MetricReporter minervaMetricReporter;
    private final SharedPreferences sharedPreferences;
    private final RemoteSettingsAccess remoteSettingsAccess;

    private PeriodicSyncExecutor(final Context context) {
        // Production wiring: remote settings are read through the CLOUD_CARDS_DEVICE_CLIENT
        // config, and last-sync times go to DeviceClientSharedPrefs. The package constructor below
        // takes each collaborator directly.
        this(context, CardProducer.getInstance(context),
                SettingsUtils
                        .getRemoteSettings(ArcusUtils.getArcusCache(context),
                                ProducerArcusConfigs
                                        .getInstance(context).CLOUD_CARDS_DEVICE_CLIENT, TAG),
                DeviceClientSharedPrefs.getInstance(context),
                MetricReporterProvider.getMetricReporter(context));
    }

    /* package */ PeriodicSyncExecutor(final Context context,
                                       final CardProducer cardProducer,
                                       final RemoteSettingsAccess remoteSettingsAccess,
                                       final SharedPreferences sharedPreferences,
                                       final MetricReporter minervaMetricReporter) {
        this.context = context;
        this.cardProducer = cardProducer;
        this.remoteSettingsAccess = remoteSettingsAccess;
        this.sharedPreferences = sharedPreferences;
        this.minervaMetricReporter = minervaMetricReporter;
    }

    /**
     * Perform a periodic sync on the producers.
     * @return The result of the periodic sync
     */
    public CallResult performSync() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG,
                    String.format("Performing periodic sync at: %d", System.currentTimeMillis()));
        }

        // The map is empty when the setting is absent (the default is an empty JSONObject), when
        // it is null, or when it has no keys; all three cases take the daily fallback.
        final Map<String, Long> producerSyncSchedule = loadProducerSyncSchedule();
        if (producerSyncSchedule.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG,
                        String.format("Sync schedule empty, falling back to performing daily sync"));
            }
            return fallBackToDailySync();
        }

        return performScheduledSync(producerSyncSchedule);
    }

    private CallResult fallBackToDailySync() {
        long currentTime = System.currentTimeMillis();

        // The default of 0 makes the difference equal to the current epoch time, so a device that
        // has never finished a fallback sync is always due.
        long allProducersLastSyncedTime =
                sharedPreferences.getLong("all_producers_last_synced_time_ms", 0);
        // Example: if the last success was 23h59m ago, the difference is 86,340,000 ms, which is
        // less than 86,400,000, so the result is NOT_REQUIRED. At exactly 24h the comparison is
        // inclusive and a sync runs.
        if (currentTime - allProducersLastSyncedTime >= FALLBACK_SYNC_INTERVAL_MS) {
            CallResult result = cardProducer.handleEvent(CardProducer.Event.PERIODIC_SYNC);
            if (result.isSuccessful())  {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Periodic Sync performed daily sync for producers"));
                }
                // The time is recorded only on success, so after a failure the next run tries
                // again immediately. commit() writes synchronously before the method returns.
                sharedPreferences.edit().putLong(
                        "all_producers_last_synced_time_ms", currentTime).commit();
            }

            Metrics.reportMetric(minervaMetricReporter,
                    new EventMetric(PeriodicSyncScheduler.COMPONENT,
                            "PERFORM_DAILY_SYNC")
                            .addStatus(result.isSuccessful() ?
                                    "SUCCESSFUL" :
                                    "FAILED"), TAG);
            return result;
        } else {
            Metrics.reportMetric(minervaMetricReporter,
                    new EventMetric(PeriodicSyncScheduler.COMPONENT,
                            "PERFORM_DAILY_SYNC")
                            .addStatus("NOT_REQUIRED"), TAG);
            return CallResult.NO_SYNC_NEEDED;
        }
    }

    private CallResult performScheduledSync(final Map<String, Long> producerSyncIntervals) {
        List<String> producersNeedingSync = new ArrayList<>();
        long currentTimeMs = System.currentTimeMillis();
        for (Map.Entry<String, Long> entry : producerSyncIntervals.entrySet()) {
            String cardProducerId = entry.getKey();

            // A producer without a stored timestamp reads as 0, so its delta is the full epoch
            // time and it is synced on its first run.
            long timeDeltaMs = currentTimeMs -
                    sharedPreferences.getLong(cardProducerId + "_last_synced_time_ms",
                            0);

            // For the producerId, if the difference in last sync time is at least the
            // corresponding sync interval, perform a sync on the producer.
            long syncIntervalMs = entry.getValue();
            // Example: an interval of 360 minutes is 21,600,000 ms. Last synced 5h ago gives
            // 18,000,000, which is not due; at 6h it is due. An interval of zero or less makes the
            // producer due on every run.
            if (timeDeltaMs >= syncIntervalMs) {
                producersNeedingSync.add(entry.getKey());
            }
        }

        if (producersNeedingSync.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "No producers require sync");
            }
            Metrics.reportMetric(minervaMetricReporter,
                    new EventMetric(PeriodicSyncScheduler.COMPONENT,
                            "PERFORM_SCHEDULED_SYNC")
                            .addStatus("NOT_REQUIRED"), TAG);
            return CallResult.NO_SYNC_NEEDED;
        } else {
            // Call CardProducer and start syncs for all of the producers that needed sync.
            Intent intent = new Intent();
            // The cast holds only because producersNeedingSync is built as an ArrayList above;
            // changing that declaration to another List type would throw ClassCastException here.
            intent.putStringArrayListExtra("PRODUCER_IDS",
                    (ArrayList<String>) producersNeedingSync);
            // All due producers go in one event, so they share one success or failure result and
            // are updated or left due together.
            CallResult result = cardProducer.handleEvent(CardProducer.Event.PERIODIC_SYNC, intent);
            if (result.isSuccessful()) {
                // Every producer in the batch gets currentTimeMs, which was captured before the
                // scan, so its next due time counts from the start of this run.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                for (String producerId : producersNeedingSync) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG,
                                String.format("Periodic Sync performed for producer:%s", producerId));
                    }

                    editor.putLong(producerId + "_last_synced_time_ms", currentTimeMs);

                    Metrics.reportMetric(minervaMetricReporter,
                            new EventMetric(PeriodicSyncScheduler.COMPONENT,
                                    "PERFORM_PRODUCER_SYNC")
                                    .addProducer(producerId), TAG);
                }
                // A single commit stores all of the batch's timestamps together.
                editor.commit();
            }

            // The overall scheduled-sync metric is sent on both success and failure, in addition
            // to the per-producer metrics sent only on success.
            Metrics.reportMetric(minervaMetricReporter,
                    new EventMetric(PeriodicSyncScheduler.COMPONENT,
                            "PERFORM_SCHEDULED_SYNC")
                            .addStatus(result.isSuccessful() ?
                                    "SUCCESSFUL" :
                                    "FAILED"), TAG);
            return result;
        }
    }

    /* package */ Map<String, Long> loadProducerSyncSchedule() {
        // Converts the remote JSON of producer id to minutes into ids mapped to milliseconds; for
        // example, {"weather": 30} gives "weather" → 1,800,000.
        final Map<String, Long> producerSyncSchedule = new HashMap<>();
        final JSONObject producerScheduleMinutes = remoteSettingsAccess.getJsonObject(
                "producer_sync_interval_minutes", new JSONObject());

        // A null result counts as a failed load. It is reported as FAILED and an empty map is
        // returned, which sends performSync to the daily fallback.
        if (producerScheduleMinutes == null) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Unable to get sync schedule for producers, should fall-back " +
                        "to daily sync");
            }
            Metrics.reportMetric(minervaMetricReporter,
                    new EventMetric(PeriodicSyncScheduler.COMPONENT,
                            "LOAD_SCHEDULE_FROM_CONFIG")
                            .addStatus("FAILED"), TAG);
            return Collections.emptyMap();
        }

        final Iterator<String> producersIterator = producerScheduleMinutes.keys();
        while (producersIterator.hasNext()) {
            final String producerId = producersIterator.next();
            long scheduledSyncInterval;
            try {
                // getInt throws JSONException for a value that cannot be read as a number, for
                // example a non-numeric string.
                final long scheduledSyncIntervalMinutes =
                        producerScheduleMinutes.getInt(producerId);
                scheduledSyncInterval = TimeUnit.MINUTES.toMillis(scheduledSyncIntervalMinutes);
            } catch (final JSONException e) {
                // If warnOrDie returns, the producer keeps a one-day interval instead of being
                // dropped from the schedule.
                RuntimeUtils.warnOrDie(TAG, String.format("Unable to get sync schedule for "
                        + "producer %s, context: %s", producerId,
                        context));
                scheduledSyncInterval = FALLBACK_SYNC_INTERVAL_MS;

                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, String.format("Failed to get producer sync schedule for: %s, "
                            + "falling back to %d:", producerId, scheduledSyncInterval));
                }
            }

            producerSyncSchedule.put(producerId, scheduledSyncInterval);
        }

        // At this point the map is empty only when the JSON object had no keys, since every key
        // gets an entry above.
        if (producerSyncSchedule.isEmpty()) {
            Metrics.reportMetric(minervaMetricReporter,
                    new EventMetric(PeriodicSyncScheduler.COMPONENT,
                            "LOAD_PRODUCERS_FROM_SCHEDULE")
                            .addStatus("FAILED"), TAG);
        }
        return producerSyncSchedule;
    }

    /**
     * Lets PeriodicSyncJob obtain an executor; its package constructor can be given a different
     * implementation.
     */
    public interface Factory {
        PeriodicSyncExecutor create(Context context);
    }

    /**
     * Returns the shared process-wide instance from getInstance.
     */
    public static final class SingletonFactory implements Factory {
        @Override
        public PeriodicSyncExecutor create(final Context context) {
            return PeriodicSyncExecutor.getInstance(context);
        }
    }
}
