package com.amazon.firecard.deviceagent.card;

import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.firecard.cda.contract.remote.config.BlacklistEntry;
import com.amazon.firecard.cda.contract.remote.config.OverrideEntry;
import com.amazon.firecard.deviceagent.filters.CardBlacklistFilter;
import com.amazon.firecard.deviceagent.filters.OverrideManager;
import com.amazon.firecard.deviceagent.filters.QueryFilter;
import com.amazon.firecard.deviceagent.filters.RemoteConfigChangeListener;
import com.amazon.firecard.deviceagent.utils.PreferenceUtils;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.remotesettings.RemoteSettingsListener;
import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

/**
 * Keeps the blacklist and override configs from remote settings in service. A SharedPreferences
 * copy is the fallback when the remote copy fails to parse. Getters block for up to 10 seconds
 * until remote settings first report ready.
 */
public class RemoteConfigPolicy {

    // Tag for logging
    private static final String TAG = FireLog.getTag(RemoteConfigPolicy.class);

    // Key for the shared preference datastore containing a JSON representation of blacklist filters
    public static final String CDA_BLOCKLIST_CONFIG_KEY = "CDA_BLACKLIST_CONFIG_KEY";

    // Key for the shared preference datastore containing a JSON representation of override filters
    public static final String CDA_OVERRIDE_CONFIG_KEY = "CDA_OVERRIDE_CONFIG_KEY";

    // Timeout for first use initialization of our remote settings
    private static final long INIT_TIMEOUT_VALUE = 10;
    private static final TimeUnit INIT_TIMEOUT_UNIT = TimeUnit.SECONDS;

    // Sync on first access of remote settings information.
    private final CountDownLatch initSync = new CountDownLatch(1);

    // RemoteSetting storage
    private final RemoteSettingsAccess remoteSettings;

    // Our universe of listeners
    private final Set<RemoteConfigChangeListener> remoteConfigChangeListeners;

    // Manager for the override entries
    private final OverrideManager overrideManager;

    // Shared Preferences for Persistent Cache
    private final SharedPreferences sharedPreferences;

    // Filter for the current blacklist representation
    private volatile CardBlacklistFilter currentBlacklistFilter;

    /**
     * Generic mechanism for populating blacklist entries
     *
     * @param <T> either a {@link BlacklistEntry} or an
     * {@link com.amazon.firecard.cda.contract.remote.config.OverrideEntry}
     */
    private interface Configurator<T> {
        /**
         * Load a raw config blob into a List of T.
         * @param rawConfig A CDA representation of a memory overrides or a blacklist.
         * @param outputList Output List, filled with instances of T in put.
         * @return True iff the raw input deserialized successfully
         */
        boolean loadConfig(final String rawConfig, final List<T> outputList);

        /**
         * Perform whatever actions are necessary to put the parsed config into service
         * @param parsedConfig List of T to be set in service
         */
        void setConfig(List<T> parsedConfig);
    }

    /**
     * Constructor for the DeviceAgent RemoteConfigPolicy
     *
     * @param sharedPreferences shared preference datastore, used as a persistence cache
     * @param remoteSettings the remote settings source
     */
    public RemoteConfigPolicy(
            final SharedPreferences sharedPreferences,
            final RemoteSettingsAccess remoteSettings) {

        this.remoteSettings = remoteSettings;

        // A copy-on-write set lets notifyConfigChange iterate while other threads add or remove
        // listeners, without a ConcurrentModificationException.
        remoteConfigChangeListeners = new CopyOnWriteArraySet<>();

        overrideManager = new OverrideManager();

        // Must be assigned before the listener is registered below, since a callback runs
        // fetchConfigs, which reads it.
        this.sharedPreferences = sharedPreferences;

        // Fetch the configs once remote settings are ready and whenever they change
        remoteSettings.addSettingsListener(
                new RemoteSettingsListener() {
                    @Override
                    public void onReady() {
                        // The latch is released after fetchConfigs runs, so a getter woken here
                        // reads the values from this first fetch.
                        // Grab the config once available.
                        fetchConfigs();
                        RemoteConfigPolicy.this.initSync.countDown();
                    }

                    @Override
                    public void onSettingsChanged() {
                        fetchConfigs();
                    }
                });
    }

    /**
     * Returns the current Blacklist Filter based on the most recent remote configuration.
     * Returns null if there are no provided blacklist filters
     *
     * @return The current Blacklist Filter
     */
    public QueryFilter getCurrentBlacklistFilter() {
        // Blocks for up to 10 seconds on first use. After a timeout or an interrupt it returns
        // whatever is set, possibly null.
        waitForInit();
        return currentBlacklistFilter;
    }

    /**
     * Fetch the blacklist and override configurations.
     *
     * For each config, if the remote config is present but fails deserialization, the locally
     * cached config is used instead; if the cached config fails deserialization too, the cache is
     * overwritten with the remote config. If the remote config differs from the cached one, it is
     * put into service, listeners are notified and the cache is updated. Otherwise the remote
     * config is put into service.
     */
    private synchronized void fetchConfigs() {
        // Runs under the instance lock, so overlapping onReady and onSettingsChanged callbacks
        // load, apply and cache the configs one at a time.
        fetchConfig(CDA_BLOCKLIST_CONFIG_KEY, new Configurator<BlacklistEntry>() {
            @Override
            public boolean loadConfig(
                    final String config,
                    final List<BlacklistEntry> outputList) {
                try {
                    // Entries are appended only after jsonToEntries returns, so a parse failure
                    // leaves the list unchanged.
                    outputList.addAll(BlacklistEntry.jsonToEntries(config));
                    return true;
                } catch (JSONException e) {
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, "Error loading blacklist config", e);
                    }
                    return false;
                }
            }

            @Override
            public void setConfig(final List<BlacklistEntry> config) {
                // An empty list clears the filter to null.
                setCurrentBlacklistFilter(config);
            }
        });

        fetchConfig(CDA_OVERRIDE_CONFIG_KEY, new Configurator<OverrideEntry>() {
            @Override
            public boolean loadConfig(
                    final String config,
                    final List<OverrideEntry> outputList) {
                try {
                    outputList.addAll(OverrideEntry.jsonToEntries(config));
                    return true;
                } catch (JSONException e) {
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, "Error loading override config", e);
                    }
                    return false;
                }
            }

            @Override
            public void setConfig(final List<OverrideEntry> config) {
                overrideManager.setOverrideEntries(config);
            }
        });
    }

    /**
     * See {@link #fetchConfigs()}
     */
    private <T> void fetchConfig(final String key, final Configurator<T> configurator) {
        // A missing value reads as an empty string, meaning no config in either store.
        final String cachedConfigRepr = sharedPreferences.getString(key, "");
        final String remoteConfigRepr = remoteSettings.getString(key, "");
        final List<T> config = new ArrayList<>();
        // An empty remote value is never parsed. If the cache holds anything, that counts as a
        // change: an empty config goes into service and the cache is cleared.
        if (!"".equals(remoteConfigRepr) && !configurator.loadConfig(remoteConfigRepr, config)) {
            // Remote config failed to load, fall back to the cache
            final List<T> cachedConfig = new ArrayList<>();
            // An empty cache puts an empty config in service. If the cache also fails to parse,
            // nothing is put in service, the previous in-memory config stays, and the cache takes
            // the remote string.
            if (!"".equals(cachedConfigRepr) && !configurator.loadConfig(cachedConfigRepr,
                    cachedConfig)) {
                // Cached config failed to load as well
                updateSharedPrefCache(key, remoteConfigRepr);
            } else {
                configurator.setConfig(cachedConfig);
            }
        } else if (!cachedConfigRepr.equals(remoteConfigRepr)) {
            // Remote config changed
            configurator.setConfig(config);
            // Listeners are notified after setConfig, so one that reads the filter or overrides
            // sees the new entries.
            notifyConfigChange(key);
            // The cache is written only on a change, so an identical remote value causes no write.
            updateSharedPrefCache(key, remoteConfigRepr);
        } else {
            // Remote config matches the cache
            configurator.setConfig(config);
        }
    }

    /**
     * Sets the current Blacklist Filter based on the remote configuration. Will set a null Blacklist Filter if there
     * are no provided blacklist filters.
     *
     * @param newBlacklistEntry The parsed blacklist entries
     */
    private void setCurrentBlacklistFilter(
            final List<BlacklistEntry> newBlacklistEntry) {
        // Null and empty both clear the filter, so getCurrentBlacklistFilter returns null when
        // nothing is blacklisted.
        if (newBlacklistEntry == null || newBlacklistEntry.isEmpty()) {
            currentBlacklistFilter = null;
        } else {
            currentBlacklistFilter = new CardBlacklistFilter(newBlacklistEntry);
        }
    }

    /**
     * Called from inside fetchConfigs, so listeners run while holding this instance's lock.
     */
    private void notifyConfigChange(final String key) {
        for (RemoteConfigChangeListener cardConfigChangeListener : remoteConfigChangeListeners) {
            cardConfigChangeListener.onCardConfigChange(this, key);
        }
    }

    /**
     * Update the local copy of the config.
     * @param key Key of the config.
     * @param value Value to set.
     */
    private void updateSharedPrefCache(final String key, final String value) {
        PreferenceUtils.commit(sharedPreferences.edit().putString(key, value));
    }

    /**
     * Add a remote settings change listener
     *
     * @param remoteConfigChangeListener The listener to add
     */
    public void addCardConfigChangeListener(
            final RemoteConfigChangeListener remoteConfigChangeListener) {
        // Set semantics: adding the same listener twice registers it once.
        remoteConfigChangeListeners.add(remoteConfigChangeListener);
    }

    /**
     * Remove a remote settings change listener
     *
     * @param remoteConfigChangeListener The listener to remove
     */
    public void removeCardConfigChangeListener(
            final RemoteConfigChangeListener remoteConfigChangeListener) {
        remoteConfigChangeListeners.remove(remoteConfigChangeListener);
    }

    public OverrideManager getOverrideManager() {
        // Waits on the same first-ready latch as getCurrentBlacklistFilter, for up to 10 seconds.
        waitForInit();
        return overrideManager;
    }

    private void waitForInit() {
        // Listeners that fetchConfigs notifies run on its thread, before onReady opens the latch;
        // they read the configs it has just set instead of waiting for themselves.
        if (Thread.holdsLock(this)) {
            return;
        }
        try {
            // A timeout only logs, and callers go on with whatever config is loaded. Once onReady
            // has fired, await returns at once.
            if (!initSync.await(INIT_TIMEOUT_VALUE, INIT_TIMEOUT_UNIT)) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG,
                            "Timed out while initializing remote settings. " +
                                    "Remotely configured Cards might be out of date.",
                            new TimeoutException());
                }
            }
        } catch (InterruptedException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG,
                        "Interrupted while initializing remote settings. " +
                                "Remotely configured Cards might be out of date.",
                        e);
            }
            // Restores the interrupt flag, which catching InterruptedException clears, so callers
            // further up can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
