/*
 * Decorates an ArcusCache so that each distinct ArcusConfig's access gets one sync listener, and
 * schedules a one-off retry sync when a round of syncs fails. Each listener appends its results to
 * its own queue, and a round is judged only when every queue has a result at its head. If all
 * heads are success or throttled, any scheduled one-off sync is cancelled and the retry count goes
 * back to zero. If any head is a failure, a retry is scheduled after failureSyncIntervalMillis
 * while the persisted count is below 3; otherwise the count is reset. Either decision polls one
 * result from every queue. The count is kept in the "arcus_prefs" preferences, so it survives a
 * restart.
 */
package com.amazon.firelauncher.arcus;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.arcus.ArcusCache;
import com.amazon.firecard.arcus.ArcusConfig;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.remotesettings.RemoteSettingsListener;
import com.amazon.firecard.remotesettings.RemoteSettingsSyncListener;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.utils.Utils;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

/**
 * Decorator for {@link ArcusCache}.
 * Listens to sync results and schedules sync retries where appropriate.
 */
public final class RetryArcusCache extends DecoratedArcusCache {
    private static final String TAG = FireLog.getTag(RetryArcusCache.class);
    /**
     * One hour, 3,600,000 ms; used until a configured interval is read.
     */
    private static final long DEFAULT_FAILURE_SYNC_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(1);

    private final Context context;
    /**
     * Guards syncResults, which is a plain HashMap reached from sync callbacks and getArcusAccess.
     */
    private final Object listenerLock = new Object();
    /**
     * Per-listener FIFO of sync outcomes with the oldest at the head; true means success or
     * throttled, false means failure.
     */
    private final Map<RemoteSettingsSyncListener, Queue<Boolean>> syncResults = new HashMap<>();
    /**
     * One retry listener per config; the concurrent putIfAbsent makes sure exactly one
     * registration wins per config.
     */
    private final ConcurrentMap<ArcusConfig, RetrySyncListener> syncListeners = new ConcurrentHashMap<>();

    /**
     * Delay for scheduled retries; it is replaced by the configured value on the interval access's
     * ready and change events.
     */
    private long failureSyncIntervalMillis;
    private final String failureSyncIntervalKey;

    /**
     * Constructs a {@link DecoratedArcusCache}.
     * As a {@link DecoratedArcusCache}, the decoratedArcusCache is used for all non-overridden
     * interface methods.
     *
     * @param context The context whose application context is kept.
     * @param arcusCache The {@link ArcusCache} to back this cache.
     */
    public RetryArcusCache(Context context, ArcusCache arcusCache) {
        // Passes no launcher config and no preloading, so the interval stays one hour unless
        // setFailureSyncIntervalAccess is called later.
        this(context, arcusCache, null, "failure_sync_interval", false);
    }

    private RetryArcusCache(
            Context context,
            ArcusCache arcusCache,
            ArcusConfig launcherConfig,
            String failureSyncIntervalKey,
            boolean preloadAllSettings) {

        super(arcusCache);
        failureSyncIntervalMillis = DEFAULT_FAILURE_SYNC_INTERVAL_MILLIS;
        // Keeps the application context, which outlives any activity that may have been passed in.
        this.context = context.getApplicationContext();
        this.failureSyncIntervalKey = failureSyncIntervalKey;

        // Registered before any config access is obtained, so the interval is read before any sync
        // listener exists.
        if (launcherConfig != null) {
            // Set up the failure sync interval listener before anything else
            setFailureSyncIntervalAccess(getArcusAccess(launcherConfig));
        }

        if (preloadAllSettings) {
            // Get all ArcusConfigs so their sync listeners are added up front
            for (ArcusConfig arcusConfig : getAppConfigs()) {
                // Called only for its side effect of registering each config's sync listener.
                getArcusAccess(arcusConfig);
            }
        }
    }

    void setFailureSyncIntervalAccess(final RemoteSettingsAccess failureSyncIntervalAccess) {
        // A null access is ignored. On ready and on every change, the interval is re-read, and a
        // missing key gives back the one-hour default.
        if (failureSyncIntervalAccess != null) {
            failureSyncIntervalAccess.addSettingsListener(new RemoteSettingsListener() {
                @Override
                public void onReady() {
                    failureSyncIntervalMillis = failureSyncIntervalAccess.getLong(
                            failureSyncIntervalKey, DEFAULT_FAILURE_SYNC_INTERVAL_MILLIS);
                }

                @Override
                public void onSettingsChanged() {
                    failureSyncIntervalMillis = failureSyncIntervalAccess.getLong(
                            failureSyncIntervalKey, DEFAULT_FAILURE_SYNC_INTERVAL_MILLIS);
                }
            });
        }
    }

    @Override
    public RemoteSettingsAccess getArcusAccess(ArcusConfig arcusConfig) {
        // The containsKey check skips allocation in the common case, and putIfAbsent settles
        // races. The queue is created under the lock before the listener is added, so a callback
        // always finds its own entry.
        final RemoteSettingsAccess access = super.getArcusAccess(arcusConfig);
        if (!syncListeners.containsKey(arcusConfig)) {
            final RetrySyncListener retrySyncListener = new RetrySyncListener();
            if (syncListeners.putIfAbsent(arcusConfig, retrySyncListener) == null) {
                synchronized (listenerLock) {
                    syncResults.put(retrySyncListener, new ArrayDeque<Boolean>());
                }
                access.addSyncListener(retrySyncListener);
            }
        }
        return access;
    }

    /**
     * Callers hold listenerLock. Heads {true, false} give true and {true, true} give false. If any
     * queue is empty, for example {false, empty}, the result is false, so the decision waits until
     * every config has reported.
     */
    private boolean syncFailure() {
        boolean isSyncFailure = false;
        for (RemoteSettingsSyncListener listener : syncResults.keySet()) {
            final Boolean lastSyncResult = syncResults.get(listener).peek();
            if (lastSyncResult == null) {
                // There's a listener that hasn't heard back from their sync.
                // Wait until all are finished before making decision to schedule a retry
                return false;
            } else if (!lastSyncResult) {
                isSyncFailure = true;
            }
        }
        return isSyncFailure;
    }

    /**
     * Callers hold listenerLock. It is true only when every queue has a head and all heads are
     * true; any empty queue gives false.
     */
    private boolean syncSuccess() {
        boolean isSyncSuccess = true;
        for (RemoteSettingsSyncListener listener : syncResults.keySet()) {
            final Boolean lastSyncResult = syncResults.get(listener).peek();
            if (lastSyncResult == null) {
                // There's a listener that hasn't heard back from their sync.
                // Wait until all are finished before making decision to reset retries
                return false;
            } else if (!lastSyncResult) {
                isSyncSuccess = false;
            }
        }
        return isSyncSuccess;
    }

    private void resetRetries() {
        // Cancels a pending one-off sync, zeroes the count and consumes the current round.
        ArcusSyncUtils.cancelOneOffSync(context);
        setRetries(0);
        removeMostRecentResults();
    }

    private void scheduleSyncRetry() {
        ArcusSyncUtils.scheduleOneOffSync(context, failureSyncIntervalMillis);
        // A count of 0 becomes 1, and so on; one result is then polled from each queue so the next
        // round is judged fresh.
        setRetries(getRetries() + 1);
        removeMostRecentResults();
    }

    private void removeMostRecentResults() {
        // Polls one entry from each queue; an empty queue is left as it is.
        for (RemoteSettingsSyncListener listener : syncResults.keySet()) {
            syncResults.get(listener).poll();
        }
    }

    private int getRetries() {
        // The count defaults to 0 when it has never been written.
        return context.getSharedPreferences("arcus_prefs", Context.MODE_PRIVATE)
                .getInt("failure_retries", 0);
    }

    private void setRetries(final int retries) {
        Utils.commitPreferenceEdit(
                context.getSharedPreferences("arcus_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("failure_retries", retries));
    }

    /**
     * Does not override equals, so each instance keys its own queue in syncResults by identity.
     */
    private class RetrySyncListener implements RemoteSettingsSyncListener {

        @Override
        public void onSuccess(boolean configChanged) {
            synchronized (listenerLock) {
                // Appends this config's outcome at the tail; the decision below looks only at the
                // heads of the queues.
                syncResults.get(this).add(true);

                if (syncSuccess()) {
                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, "No sync failures for any configs");
                    }

                    resetRetries();
                }
            }
        }

        @Override
        public void onFailure() {
            synchronized (listenerLock) {
                syncResults.get(this).add(false);

                if (syncFailure()) {
                    // With counts 0, 1 and 2 a retry is scheduled, so three failed rounds in a row
                    // give three retries. The fourth failed round sees 3 and resets to 0, leaving
                    // recovery to the normal sync schedule.
                    if (getRetries() < 3) {

                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, "Sync failed for at least one config, scheduling sync");
                        }

                        scheduleSyncRetry();
                    } else {

                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, String.format(Locale.US,
                                    "Sync failed for at least one config %d times in a row. Waiting for next normal sync",
                                    3));
                        }

                        resetRetries();
                    }
                }
            }
        }

        @Override
        public void onThrottled(long l) {
            synchronized (listenerLock) {
                // A throttled sync counts as success, so it can complete a successful round and
                // reset retries.
                syncResults.get(this).add(true);

                if (syncSuccess()) {
                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, "No sync failures for any configs");
                    }

                    resetRetries();
                }
            }
        }
    }
}
