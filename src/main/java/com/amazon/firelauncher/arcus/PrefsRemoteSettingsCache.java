/*
 * Serves Arcus setting reads from a JSON snapshot kept in shared preferences until the wrapped
 * access reports ready, then passes reads through to it and keeps the snapshot current for the
 * next start. init registers a listener on the base and then loads the stored JSON into both
 * initialConfig and cachedConfig. Every getter checks cachedConfig: while it is non-null, the
 * value comes from the snapshot, and once it is null the call goes to the base. On the base's
 * first ready event the snapshot is dropped, and listeners added in the meantime get one
 * onSettingsChanged if the live config differs from it. Application listeners are wrapped in
 * UpdateListener, so the base forwards only change events to them; this cache calls onReady on
 * them itself.
 */
package com.amazon.firelauncher.arcus;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.firecard.arcus.ConfigProvider;
import com.amazon.firecard.arcus.debug.WritableSettings;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.remotesettings.RemoteSettingsListener;
import com.amazon.firecard.remotesettings.RemoteSettingsSyncListener;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.LauncherPreferences;
import com.amazon.firelauncher.utils.JsonUtils;
import com.amazon.firelauncher.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link RemoteSettingsAccess} wrapper that caches the most recent Arcus config in shared
 * preferences.
 */
final class PrefsRemoteSettingsCache implements RemoteSettingsAccess, ConfigProvider, WritableSettings {
    private static final String TAG = FireLog.getTag(PrefsRemoteSettingsCache.class);

    /**
     * Preference key under which the config JSON text is stored; create passes the caller's key
     * with "_cache" appended.
     */
    private final String prefsKey;
    private final SharedPreferences prefs;
    /**
     * Source of truth that sync, throttle and sync-listener calls go to, and that reads fall
     * through to once the snapshot is dropped.
     */
    private final RemoteSettingsAccess base;
    /**
     * Live configuration that is compared with the snapshot and written back to preferences.
     */
    private final ConfigProvider configProvider;

    /**
     * Holds the snapshot from initFromPrefs until the base's first ready event and is null
     * afterwards; null means "ask the base". Being atomic lets the ready handler swap it out
     * exactly once while readers see either the snapshot or null.
     */
    private final AtomicReference<JSONObject> cachedConfig = new AtomicReference<>(null);
    /**
     * The snapshot as loaded; it is the expected value for the compareAndSet in onReady and the
     * baseline for deciding whether a catch-up event is due.
     */
    private JSONObject initialConfig;
    /**
     * Listeners that were handed the snapshot and may need one catch-up change event when the base
     * becomes ready; copy-on-write lets dispatch iterate while listeners are added or removed.
     */
    private final Set<RemoteSettingsListener> pendingUpdateListeners = new CopyOnWriteArraySet<>();
    /**
     * The wrapper this cache registered on base for each application listener.
     */
    private final ConcurrentHashMap<RemoteSettingsListener, UpdateListener> updateListeners =
            new ConcurrentHashMap<>();

    /**
     * Every argument must be non-null or a NullPointerException is thrown. Nothing is read or
     * registered here, so init must run before use; create does this.
     */
    PrefsRemoteSettingsCache(
            String prefsKey, SharedPreferences prefs, RemoteSettingsAccess base, ConfigProvider configProvider) {
        this.prefsKey = Objects.requireNonNull(prefsKey);
        this.prefs = Objects.requireNonNull(prefs);
        this.base = Objects.requireNonNull(base);
        this.configProvider = Objects.requireNonNull(configProvider);
    }


    /**
     * Creates and initializes the preferences cache.
     * @param context The current context.
     * @param prefsKey The shared preferences key to use for caching this config.
     * @param base The base {@link RemoteSettingsAccess}.
     * @param configProvider The {@link ConfigProvider} to use for reading/writing to config cache prefs.
     * @return A new cache instance.
     */
    public static RemoteSettingsAccess create(
            Context context, String prefsKey, RemoteSettingsAccess base, ConfigProvider configProvider) {
        // For a key such as "home" the snapshot lives under "home_cache" in the launcher's cache
        // preferences.
        PrefsRemoteSettingsCache cache = new PrefsRemoteSettingsCache(
                prefsKey + "_cache",
                LauncherPreferences.getCacheSharedPreferences(context),
                base,
                configProvider);
        // Runs before the instance is returned, so the first read is already served from the
        // snapshot.
        cache.init();
        return cache;
    }


    /**
     * Initializes the settings cache.
     */
    void init() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "init");
        }
        base.addSettingsListener(new RemoteSettingsListener() {
            @Override
            public void onReady() {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "base ready");
                }
                // Succeeds only while cachedConfig still holds the loaded snapshot, so the
                // catch-up logic and prefs write run once. Later ready events find null and do
                // nothing, and from here on getters read from the base.
                if (cachedConfig.compareAndSet(initialConfig, null)) {
                    // Identical content means every pending listener already saw the current
                    // values, so they are dropped without an event.
                    if (JsonUtils.jsonEquals(initialConfig, configProvider.getCurrentConfiguration())) {
                        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                            FireLog.d(TAG, "Config has not changed from initial cached value");
                        }
                        clearPendingUpdates();
                    } else {
                        dispatchPendingUpdate();
                    }
                    // Persists the live config so the next start's snapshot matches what the base
                    // now holds.
                    updatePrefs();
                }
            }

            @Override
            public void onSettingsChanged() {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "base changed");
                }
                // Every change from the base is written through, so the stored snapshot tracks the
                // latest configuration.
                updatePrefs();
            }
        });

        initFromPrefs();
    }

    /**
     * Loads the cached configuration from shared preferences.
     */
    private void initFromPrefs() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "reading prefs");
        }
        try {
            // A missing key yields "{}", an empty snapshot, so each getter returns its caller's
            // default until the base is ready.
            final String json = prefs.getString(prefsKey, "{}");
            initialConfig = new JSONObject(json);
        } catch (JSONException e) {
            // Bad stored text is reported through warnOrDie; if that returns, an empty snapshot is
            // used instead.
            RuntimeUtils.warnOrDie(TAG, "Invalid JSON saved in prefs for " + prefsKey, e);
            initialConfig = new JSONObject();
        }
        // Publishes the snapshot; from this point getters read it instead of the base.
        cachedConfig.set(initialConfig);
    }

    /**
     * Updates the active configuration key in shared preferences.
     */
    private void updatePrefs() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "writing prefs");
        }

        final JSONObject config = configProvider.getCurrentConfiguration();
        // A null configuration is stored as "{}" so the next load still parses.
        final String json = (config == null ? new JSONObject() : config).toString();
        final SharedPreferences.Editor editor = prefs.edit().putString(prefsKey, json);
        Utils.commitPreferenceEdit(editor);
    }

    /**
     * Dispatches a {@link RemoteSettingsListener#onSettingsChanged()} event to all registered
     * settings listeners that have not yet received it.
     */
    private void dispatchPendingUpdate() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "dispatching pending update");
        }

        // Iterates a copy so the set can change during callbacks; an exception from one listener
        // is reported and the rest still get the event.
        final List<RemoteSettingsListener> listeners = new ArrayList<>(pendingUpdateListeners);
        for (RemoteSettingsListener listener : listeners) {
            try {
                listener.onSettingsChanged();
            } catch (Exception e) {
                RuntimeUtils.warnOrDie(TAG, "Error dispatching onSettingsChanged to " + listener, e);
            }
        }
        // Emptied afterwards so this path gives each listener at most one catch-up event.
        clearPendingUpdates();
    }

    /**
     * Clears the deferred updates queue.
     */
    private void clearPendingUpdates() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Clearing pending updates");
        }

        pendingUpdateListeners.clear();
    }


    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        final JSONObject config = cachedConfig.get();
        // With the snapshot present, a missing or non-boolean value yields defaultValue.
        return (config == null ? base.getBoolean(key, defaultValue) : config.optBoolean(key, defaultValue));
    }

    @Override
    public String getString(String key, String defaultValue) {
        final JSONObject config = cachedConfig.get();
        return (config == null ? base.getString(key, defaultValue) : config.optString(key, defaultValue));
    }

    @Override
    public List<String> getStringList(String key, List<String> defaultValue) {
        final JSONObject config = cachedConfig.get();
        if (config == null) {
            return base.getStringList(key, defaultValue);
        }
        final JSONArray array = config.optJSONArray(key);
        if (array == null) {
            return defaultValue;
        }
        final int length = array.length();
        final ArrayList<String> result = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            result.add(array.optString(i, ""));
        }
        return result;
    }

    @Override
    public long getLong(String key, long defaultValue) {
        final JSONObject config = cachedConfig.get();
        // With the snapshot present, a missing or non-numeric value yields defaultValue.
        return (config == null ? base.getLong(key, defaultValue) : config.optLong(key, defaultValue));
    }

    @Override
    public JSONObject getJsonObject(String key, JSONObject defaultValue) {
        // Returns defaultValue when the key is missing or does not hold a JSON object.
        final JSONObject config = cachedConfig.get();
        if (config == null) {
            return base.getJsonObject(key, defaultValue);
        }
        final JSONObject value = config.optJSONObject(key);
        return (value != null ? value : defaultValue);
    }

    @Override
    public JSONArray getJsonArray(String key, JSONArray defaultValue) {
        // Returns defaultValue when the key is missing or does not hold a JSON array.
        final JSONObject config = cachedConfig.get();
        if (config == null) {
            return base.getJsonArray(key, defaultValue);
        }
        final JSONArray array = config.optJSONArray(key);
        return (array != null ? array : defaultValue);
    }

    @Override
    public void clearThrottle() {
        // Throttling and syncing belong to the base; the snapshot is updated only through the
        // base's listener callbacks.
        base.clearThrottle();
    }

    @Override
    public Future<SyncResult> sync() {
        return base.sync();
    }

    @Override
    public void addSettingsListener(RemoteSettingsListener listener) {
        // A null listener is ignored. Because putIfAbsent keeps the first wrapper, adding the same
        // listener again hands the base the same wrapper instance as before. The listener is
        // queued for a catch-up event and gets onReady at once, on the caller's thread, because a
        // snapshot or the base can already answer reads.
        if (listener != null) {
            final UpdateListener obtained = UpdateListener.obtain(listener);
            final UpdateListener previous = updateListeners.putIfAbsent(listener, obtained);
            base.addSettingsListener(previous != null ? previous : obtained);
            pendingUpdateListeners.add(listener);
            listener.onReady();
        }
    }

    @Override
    public void removeSettingsListener(RemoteSettingsListener listener) {
        // updateListeners holds the same wrapper instance this cache registered, so base can match it.
        UpdateListener.remove(listener);
        base.removeSettingsListener(listener == null ? null : updateListeners.remove(listener));
        // Removing it here means a later dispatchPendingUpdate will not call it.
        pendingUpdateListeners.remove(listener);
    }

    @Override
    public void addSyncListener(RemoteSettingsSyncListener listener) {
        base.addSyncListener(listener);
    }

    @Override
    public void removeSyncListener(RemoteSettingsSyncListener listener) {
        base.removeSyncListener(listener);
    }

    @Override
    public JSONObject getCurrentConfiguration() {
        // Returns the snapshot while it is held, otherwise the live configuration from
        // configProvider.
        final JSONObject config = cachedConfig.get();
        return (config == null ? configProvider.getCurrentConfiguration() : config);
    }

    @Override
    public void overwriteSettings(JSONObject settingsConfig) {
        // Writes are dropped with a warning until the base is initialized, even though
        // isInitialized here reports true; when the base does not implement WritableSettings, the
        // call is ignored without a warning.
        if (!base.isInitialized()) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Trying to overwrite settings when base is not initialized. Changes will be lost.");
            }
            return;
        }
        if (base instanceof WritableSettings) {
            ((WritableSettings)base).overwriteSettings(settingsConfig);
        }
    }

    @Override
    public void addAttribute(String attrKey, String attrValue) {
        // Same guard and forwarding as overwriteSettings.
        if (!base.isInitialized()) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Trying to add attribute when base is not initialized. Changes will be lost.");
            }
            return;
        }
        if (base instanceof WritableSettings) {
            ((WritableSettings)base).addAttribute(attrKey, attrValue);
        }
    }

    @Override
    public boolean isInitialized() {
        // Because there is a cache, this always returns true
        return true;
    }


    /**
     * Wrapper that allows for unique update listeners to be tracked as application updates.
     */
    private static final class UpdateListener implements RemoteSettingsListener {
        /**
         * Listener->Wrapper mapping that ensures each application listener has at most one
         * associated {@link UpdateListener} instance.
         */
        private static final ConcurrentHashMap<RemoteSettingsListener,UpdateListener> MAPPING =
                new ConcurrentHashMap<>();


        /**
         * Obtains the {@link UpdateListener} for the specified application listener.
         * @param listener The application listener to wrap.
         * @return A {@link UpdateListener} for the given listener.
         */
        static UpdateListener obtain(RemoteSettingsListener listener) {
            // A null listener yields null. Otherwise the wrapper already mapped to an equal
            // listener is reused, and a new one is created and mapped only if none exists. The map
            // is static, so it is shared by all cache instances.
            if (listener == null) {
                return null;
            }
            UpdateListener updateListener = MAPPING.get(listener);
            if (updateListener == null) {
                updateListener = new UpdateListener(listener);
                MAPPING.put(listener, updateListener);
            }
            return updateListener;
        }

        /**
         * Removes the {@link UpdateListener} for the specified application listener.
         * @param listener The application listener to wrap.
         * @return The removed {@link UpdateListener}, if found
         */
        static UpdateListener remove(RemoteSettingsListener listener) {
            // Returns null for a null or unknown listener.
            if (listener == null) {
                return null;
            }
            return MAPPING.remove(listener);
        }


        /**
         * Application listener that receives the forwarded change events.
         */
        private final RemoteSettingsListener listener;


        /**
         * Private constructor to enforce using wrapper cache.
         * @param listener The application listener to wrap.
         */
        private UpdateListener(RemoteSettingsListener listener) {
            this.listener = listener;
        }

        /**
         * The cache calls onReady on the application listener when it is added, so the base's
         * ready event is not passed on.
         */
        @Override
        public void onReady() {
            // no-op
        }

        @Override
        public void onSettingsChanged() {
            // Forwards each change event from the base unchanged.
            listener.onSettingsChanged();
        }
    }
}
