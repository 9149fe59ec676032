/*
 * Acts as a settings source that holds no values. Every getter returns the default its caller
 * passed, readiness is reported immediately, and sync succeeds at once with no change. Only sync
 * listeners are stored, in a copy-on-write list, so a listener added or removed during a sync does
 * not disturb the loop that notifies them.
 */
package com.amazon.firecard.remotesettings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * No-op implementation of RemoteSettingsAccess that returns only the specified defaults for fields.
 */
public final class DefaultOnlyRemoteSettings implements RemoteSettingsAccess {

    private final List<RemoteSettingsSyncListener> syncListeners = new CopyOnWriteArrayList<>();

    @Override
    public Future<SyncResult> sync() {
        // Each registered sync listener is told of a success with fullFlush false, on the calling
        // thread, before the already-completed future is returned.
        for (RemoteSettingsSyncListener listener: syncListeners) {
            listener.onSuccess(false);
        }
        return new PreComputedFuture<>(SimpleSyncResult.success(false));
    }

    /**
     * The listener is invoked right away and never stored, so it never receives onSettingsChanged,
     * and removal has nothing to undo.
     */
    @Override
    public void addSettingsListener(RemoteSettingsListener listener) {
        // Data is always "ready" for servicing
        listener.onReady();
    }

    @Override
    public void removeSettingsListener(RemoteSettingsListener listener) {
        // No-op
    }

    @Override
    public void addSyncListener(RemoteSettingsSyncListener listener) {
        syncListeners.add(listener);
    }

    @Override
    public void removeSyncListener(RemoteSettingsSyncListener listener) {
        syncListeners.remove(listener);
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public void clearThrottle() {
        // Ignored
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return defaultValue;
    }

    @Override
    public String getString(String key, String defaultValue) {
        return defaultValue;
    }

    @Override
    public List<String> getStringList(String key, List<String> defaultValue) {
        return defaultValue;
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return defaultValue;
    }

    @Override
    public JSONObject getJsonObject(String key, JSONObject defaultValue) {
        return defaultValue;
    }

    @Override
    public JSONArray getJsonArray(String key, JSONArray defaultValue) {
        return defaultValue;
    }
}
