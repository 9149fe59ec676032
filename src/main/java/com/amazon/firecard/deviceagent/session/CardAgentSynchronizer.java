package com.amazon.firecard.deviceagent.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.amazon.firecard.deviceagent.producer.ProducerDatabaseOpener;
import com.amazon.firecard.deviceagent.service.PackageSyncService;
import com.amazon.firecard.deviceagent.service.ProducerRefreshService;
import com.amazon.firecard.deviceagent.utils.PreferenceUtils;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.SyncUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Synchronizes communications between various components of the CDA, specifically around behavior that requires
 * synchronized access to the producer sync states, such as package syncs and producer refreshes.
 *
 * Failures encountered during such operations will be handled by {@link ProducerDatabaseOpener#handleDbRebuildWorthyException(Exception)}.
 */
public class CardAgentSynchronizer {
    private static final String TAG = FireLog.getTag(CardAgentSynchronizer.class);
    private static final String STALE_PRODUCERS_KEY =
            CardAgentSynchronizer.class.getSimpleName() + ".staleProducers";

    private final Context appContext;
    private final ProducerDatabaseOpener producerDbOpener;
    private final PackageSyncService syncService;
    private final ProducerRefreshService refreshService;

    /**
     * Both locks are interned string literals, so every instance of this class shares them.
     * Package syncs and refreshes use different locks and can run at the same time.
     */
    private final String packageSyncSync = "packageSyncSync";
    private final String producerRefreshSync = "producerRefreshSync";
    private final SharedPreferences preferences;
    /**
     * Number of queued work items per producer. Its keys are persisted as the stale producer set.
     */
    private final DefaultHashMap<String, Integer> pendingTasks = new DefaultHashMap<>();
    /**
     * Passed to refreshProducers as the producers to force-refresh.
     */
    private final Set<String> startedTasks = new HashSet<>();

    /**
     * Starts at 0, so a throttled refresh within the first minute of uptime is rejected.
     */
    private long lastRefreshTimeMs;
    /**
     * Starts false, so the first syncPackagesIfNeeded() call always syncs.
     */
    private boolean packagesSynced = false;
    /**
     * Only ever set, never cleared. Once an app-create refresh has run, every later refresh checks
     * all stored sync states.
     */
    private boolean appHasBeenCreated;

    /**
     * Returns the default only when the key is absent. A key mapped to null still yields null.
     */
    private static class DefaultHashMap<K,V> extends HashMap<K, V> {
        public V get(final K key, final V defaultValue) {
            return containsKey(key)
                    ? get(key)
                    : defaultValue;
        }
    }

    public CardAgentSynchronizer(
            final Context context,
            final ProducerDatabaseOpener producerDbOpener,
            final PackageSyncService syncService,
            final ProducerRefreshService refreshService) {
        this.appContext = context.getApplicationContext();
        this.producerDbOpener = producerDbOpener;
        this.syncService = syncService;
        this.refreshService = refreshService;
        this.preferences = appContext.getSharedPreferences("CDA_PREFERENCES", Context.MODE_PRIVATE);

        // Producers stored as stale are treated as started work
        startedTasks.addAll(preferences.getStringSet(STALE_PRODUCERS_KEY, Collections.<String>emptySet()));
        // Field initializers run before the constructor body, so the receiver declared below is
        // already assigned here.
        appContext.registerReceiver(diskSpaceAvailabilityReceiver, new IntentFilter(Intent.ACTION_DEVICE_STORAGE_OK));
    }

    public void markPackagesUnsynced() {
        synchronized (packageSyncSync) {
            packagesSynced = false;
        }
    }

    /**
     * Performs a sync of our package manager data iff the sync state has been marked as dirty via
     * {@link #markPackagesUnsynced()}. Packages are considered clean once the sync, or the recovery after a
     * corrupt database, has succeeded.
     *
     * @return {@code true} if the sync was successful or not needed, false otherwise
     * @see PackageSyncService#syncPackages()
     */
    public boolean syncPackagesIfNeeded() {
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, "syncPackagesIfNeeded()");
        }

        synchronized (packageSyncSync) {
            if (!packagesSynced) {
                if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                    FireLog.v(TAG, "Performing sync.");
                }
                // Runs under packageSyncSync, so concurrent callers wait rather than being dropped
                // by the service's own guard.
                try {
                    // Sync package manager info with Producers table
                    syncService.syncPackages();
                } catch (SQLiteDiskIOException | SQLiteFullException e) {
                    // Disk I/O error - full disk?
                    handlePossibleFullDiskException("sync", e);
                    // packagesSynced stays false, so the sync is retried on the next call, for
                    // example from the storage-OK receiver.
                    return false;
                } catch (Exception e) {
                    // Other exceptions may call for rebuilding the database
                    if(!tryRecoverFromException("sync", e, new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            // Reruns the sync against the rebuilt database.
                            syncService.syncPackages();
                            return null;
                        }
                    })) {
                        // Recovery failed, return without updating sync status
                        return false;
                    }
                }

                // Set only after a successful sync or a successful recovery.
                packagesSynced = true;
                return true;
            } else {
                if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                    FireLog.v(TAG, "Packages already synced.");
                }
            }
        }

        return true;
    }

    /**
     * @see #refreshIfNeeded(Map, boolean, boolean, boolean, boolean)
     */
    public boolean refreshIfNeeded() {
        // Throttled and without expected hashes, so this refreshes only when started work exists.
        return refreshIfNeeded(Collections.<String, byte[]>emptyMap(), true, false, false, false);
    }

    /**
     * @see #refreshIfNeeded(Map, boolean, boolean, boolean, boolean)
     */
    public boolean refreshIfNeeded(final String producerId, final Integer syncHash) {
        // Throttled to one refresh a minute. The converted hash becomes the producer's expected
        // client hash.
        return refreshIfNeeded(Collections.singletonMap(producerId, SyncUtils.convertHash(syncHash)), true, false, false, false);
    }

    /**
     * Unconditionally refreshes all producers.
     */
    public boolean refreshAllProducers() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "refreshAllProducers()");
        }

        synchronized (producerRefreshSync) {
            try {
                // Stamped before the attempt, so a failed forced refresh still holds off throttled
                // refreshes for a minute. Started and pending work are not cleared here.
                lastRefreshTimeMs = SystemClock.uptimeMillis();
                refreshService.forceRefreshAllProducers(appContext);
            } catch (SQLiteDiskIOException | SQLiteFullException e) {
                // Disk I/O error - full disk?
                handlePossibleFullDiskException("refresh", e);
                return false;
            } catch (Exception e) {
                // After a rebuild, packages are synced first so that sync states exist again
                // before the forced refresh.
                if (tryRecoverFromException("refresh", e, new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        syncService.syncPackages();
                        refreshService.forceRefreshAllProducers(appContext);
                        return null;
                    }
                })) {
                    return true;
                }

                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Error when attempting producer refresh; attempt to recover from exception failed", e);
                }
                return false;
            }

            return true;
        }
    }

    /**
     * @see #refreshIfNeeded(Map, boolean, boolean, boolean, boolean)
     */
    public boolean refreshAllIfNeeded() {
        // Not throttled. With no started work this returns true without refreshing, and the forced
        // branch checks states only once appHasBeenCreated is set.
        return refreshIfNeeded(Collections.<String, byte[]>emptyMap(), false, false, true, false);
    }

    /**
     * @see #refreshIfNeeded(Map, boolean, boolean, boolean, boolean)
     */
    public boolean refreshIfNeeded(final boolean waitForAsyncInit, final boolean appHasBeenCreated) {
        return refreshIfNeeded(Collections.<String, byte[]>emptyMap(), false, waitForAsyncInit, false, appHasBeenCreated);
    }

    /**
     * Refreshes producers if there is started work, there are expected hashes, or the app is being created.
     * Which producers are refreshed is determined by
     * {@link ProducerRefreshService#refreshProducers(Context, Map, Set, boolean, boolean, boolean)}.
     *
     * @param producerIdToExpectedHash A mapping of producer ids to their associated client hashes, if known
     * @param throttle   Don't try to refresh more than once a minute
     * @param waitForAsyncInit    If {@code true}, out-of-sync producers are not refreshed.
     * @param forceRefresh       If true, forces a refresh for every producer; expected hashes and started work
     *                           are then not passed on.
     * @param onAppCreate        If {@code true}, the app is being created: stale producers stored in the
     *                           preferences are checked and all stored sync states are refreshed if needed.
     *
     * @return {@code true} if the refresh was successful or not needed, false otherwise.
     * @see ProducerRefreshService#refreshProducers(Context, Map, Set, boolean, boolean, boolean)
     */
    private boolean refreshIfNeeded(
            Map<String, byte[]> producerIdToExpectedHash,
            final boolean throttle,
            final boolean waitForAsyncInit,
            final boolean forceRefresh,
            final boolean onAppCreate) {
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, "refreshIfNeeded()");
        }

        synchronized (producerRefreshSync) {
            // Sticky: one app-create call makes every later refresh check all stored sync states.
            appHasBeenCreated |= onAppCreate;

            // The storage-OK receiver passes null here.
            if (producerIdToExpectedHash == null) {
                producerIdToExpectedHash = Collections.emptyMap();
            }

            /*
                Producers with queued background work are stored in the preferences. On app create, fetch their
                latest sync hashes and add them to the expected hashes.
             */
            if (onAppCreate) {
                Set<String> staleProducers = preferences.getStringSet(STALE_PRODUCERS_KEY, Collections.<String>emptySet());
                if (!staleProducers.isEmpty()) {
                    Map<String, byte[]> producers = new HashMap<>(producerIdToExpectedHash);
                    for (String producerId : staleProducers) {
                        // Makes one service call per stale producer while holding
                        // producerRefreshSync. A null result is still stored, so the producer
                        // counts as expected and its client hash becomes null.
                        byte[] hash = refreshService.getProducerSyncHash(appContext, producerId);
                        producers.put(producerId, hash);
                    }
                    producerIdToExpectedHash = producers;
                }
            }

            // Only need to refresh if onAppCreate or cards are expected or background work has been started.
            if(startedTasks.isEmpty() && producerIdToExpectedHash.isEmpty() && !onAppCreate) {
                if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                    FireLog.v(TAG, "Refresh not needed: no started tasks, no expected hashes, not app onCreate.");
                }
                // Returns without touching lastRefreshTimeMs, so this does not start a throttle
                // window.
                return true;
            }

            // Don't refresh too often
            if (throttle && (SystemClock.uptimeMillis() - lastRefreshTimeMs) < 1000 * 60) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Throttling producer refresh");
                }
                // Callers must retry later. For example, a refresh at uptime 100000 ms and a call
                // at 150000 ms gives 50000 < 60000, so the call is throttled.
                return false;
            }

            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, "Performing refresh.");
            }

            try {
                // Stamped before the attempt, so failures also count toward the throttle.
                lastRefreshTimeMs = SystemClock.uptimeMillis();
                if (forceRefresh) {
                    // The forced branch passes neither the expected hashes nor the started work.
                    refreshService.refreshProducers(appContext, waitForAsyncInit, forceRefresh, appHasBeenCreated);
                } else {
                    refreshService.refreshProducers(appContext, producerIdToExpectedHash, startedTasks,
                            waitForAsyncInit, forceRefresh, appHasBeenCreated);
                }
            } catch (SQLiteDiskIOException | SQLiteFullException e) {
                // Disk I/O error - full disk?
                handlePossibleFullDiskException("refresh", e);
                return false;
            } catch (Exception e) {
                // Other exceptions may call for rebuilding the database
                if (!tryRecoverFromException("refresh", e, new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        syncService.syncPackages();
                        // Recovery always forces a refresh, whatever forceRefresh was.
                        refreshService.refreshProducers(appContext, waitForAsyncInit, true, appHasBeenCreated);
                        return null;
                    }
                })) {
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, "Error when attempting producer refresh; attempt to recover from exception failed", e);
                    }
                    return false;
                }
            }

            // The refresh is done, so clear the started and pending work.
            startedTasks.clear();
            // Clears counts even for producers whose work has not finished. A later
            // finishBackgroundWork then computes max(0, 0 - 1) = 0 and removes nothing.
            pendingTasks.clear();
            // Persists the empty set, so the next app create finds no stale producers.
            PreferenceUtils.commit(preferences.edit().putStringSet(STALE_PRODUCERS_KEY, Collections.<String>emptySet()));
        }

        return true;
    }

    /**
     * Only logs. The caller returns false, and the storage-OK receiver retries once space is
     * available.
     */
    private void handlePossibleFullDiskException(final String callType, final Exception e) {
        if (FireLog.isLoggable(TAG, Log.ERROR)) {
            FireLog.e(TAG, "Disk I/O exception (disk full?) during " + callType, e);
        }
    }

    /**
     * Attempts to recover from the specified exception.
     * @param opName A short description of the operation causing the exception (e.g. "(sync|refresh)")
     * @param e The exception
     * @param repairTask Task to recover from the exception or {@code null} if no repair attempt should be
     *                   made.
     * @return {@code true} if the exception was handled and recovered from, {@code false} otherwise.
     */
    private boolean tryRecoverFromException(final String opName, final Exception e, final Callable<Void> repairTask) {
        // The repair runs only when the opener reports the exception as rebuild-worthy.
        if (producerDbOpener.handleDbRebuildWorthyException(e)) {
            // With a null repair task, this returns false without calling warnOrDie.
            if (repairTask != null) {
                try {
                    repairTask.call();
                    // Logged at error level even on success, so that the recovery is visible.
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, "Recovered from corrupt DB during " + opName + ".", e);
                    }
                    return true;
                } catch (Exception repairFailure) {
                    RuntimeUtils.warnOrDie(TAG, "Exception while attempting to recover from corrupt DB", repairFailure);
                    return false;
                }
            }
        } else {
            // Some other error (not a corrupt DB)
            RuntimeUtils.warnOrDie(TAG, "Exception during " + opName, e);
        }

        return false;
    }

    public void queueBackgroundWork(final String producerId) {
        synchronized (producerRefreshSync) {
            // Counts queued work per producer: two queue calls give 2, and two finish calls are
            // needed before the producer leaves the stale set.
            pendingTasks.put(producerId, pendingTasks.get(producerId, 0) + 1);

            // Persist the producers with pending work; they are read back as stale producers on app create.
            PreferenceUtils.commit(preferences.edit().putStringSet(STALE_PRODUCERS_KEY, pendingTasks.keySet()));
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "queueBackgroundWork(refreshCount=" + String.valueOf(pendingTasks.get(producerId)) + ")");
            }
        }
    }

    public void startBackgroundWork(final String producerId) {
        synchronized (producerRefreshSync) {
            // A set, so repeated starts collapse, and a single finish removes the producer.
            startedTasks.add(producerId);
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "startBackgroundWork(refreshCount=" + String.valueOf(pendingTasks.get(producerId)) + ")");
            }
        }
    }

    public void finishBackgroundWork(final String producerId) {
        synchronized (producerRefreshSync) {
            // Removed from started work even if more queued work is still counted.
            startedTasks.remove(producerId);
            // Clamped at 0, so a finish without a matching queue leaves no negative count. For
            // example, a count of 0 gives max(0, -1) = 0.
            int refresh = Math.max(0, pendingTasks.get(producerId, 0) - 1);
            if (refresh == 0) {
                pendingTasks.remove(producerId);
            } else {
                pendingTasks.put(producerId, refresh);
            }
            // The stale set is rewritten after every finish, so it always matches the pending-work
            // keys.
            PreferenceUtils.commit(preferences.edit().putStringSet(STALE_PRODUCERS_KEY, pendingTasks.keySet()));

            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "finishBackgroundWork(workCount=" + String.valueOf(pendingTasks.get(producerId)) + ", producerId=" + producerId + ")");
            }
        }
    }

    /**
     * Once device storage is OK again, syncs packages and refreshes producers, since earlier attempts may have
     * failed while the disk was full.
     */
    private final BroadcastReceiver diskSpaceAvailabilityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Ignores any action other than ACTION_DEVICE_STORAGE_OK.
            if (!Intent.ACTION_DEVICE_STORAGE_OK.equals(intent.getAction())) {
                return;
            }

            // Keeps the broadcast alive until finish(), so the database and service work can run
            // off the main thread.
            final BroadcastReceiver.PendingResult result = this.goAsync();
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, "Syncing/refreshing after device storage recovered.");
                        }

                        // Packages are synced before the refresh, so the refresh works with
                        // current sync states.
                        if (!syncPackagesIfNeeded() && FireLog.isLoggable(TAG, Log.WARN)) {
                            FireLog.w(TAG, "Device storage OK but package sync failed.");
                        }

                        // Not throttled and without expected hashes, so this refreshes only when
                        // started work exists.
                        if (!refreshIfNeeded(null, false, false, false, false) && FireLog.isLoggable(TAG, Log.WARN)) {
                            FireLog.w(TAG, "Device storage OK but producer refresh failed.");
                        }
                    } catch (Exception e) {
                        if (FireLog.isLoggable(TAG, Log.ERROR)) {
                            FireLog.e(TAG, "Failed to resync after disk space recovered.", e);
                        }
                    } finally {
                        // Always called, even after an exception, so the pending broadcast is
                        // released.
                        result.finish();
                    }
                }
            });
        }
    };
}
