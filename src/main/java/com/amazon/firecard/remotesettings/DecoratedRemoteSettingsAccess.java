/*
 * Wraps another RemoteSettingsAccess and forwards every call to it unchanged, so a subclass
 * overrides only the methods whose behavior it changes and inherits the rest. The class is
 * abstract but declares no abstract methods, so it is used only through subclasses. It holds no
 * state besides the wrapped instance.
 */
package com.amazon.firecard.remotesettings;

import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Decorate RemoteSettingsAccess to override portions of its functionality without affecting
 * others.
 */
public abstract class DecoratedRemoteSettingsAccess implements RemoteSettingsAccess {

    /**
     * Every inherited method forwards to this delegate. It is set once and not checked for null,
     * so a null here surfaces as a NullPointerException on the first forwarded call.
     */
    private final RemoteSettingsAccess remoteSettingAccess;

    public DecoratedRemoteSettingsAccess(RemoteSettingsAccess remoteSettingAccess) {
        this.remoteSettingAccess = remoteSettingAccess;
    }

    /**
     * Registration goes straight to the wrapped instance, so readiness and change callbacks follow
     * its state, not any getter a subclass overrides.
     */
    @Override
    public void addSettingsListener(RemoteSettingsListener listener) {
        remoteSettingAccess.addSettingsListener(listener);
    }

    @Override
    public void removeSettingsListener(RemoteSettingsListener listener) {
        remoteSettingAccess.removeSettingsListener(listener);
    }

    @Override
    public void addSyncListener(RemoteSettingsSyncListener listener) {
        remoteSettingAccess.addSyncListener(listener);
    }

    @Override
    public void removeSyncListener(RemoteSettingsSyncListener listener) {
        remoteSettingAccess.removeSyncListener(listener);
    }

    @Override
    public boolean isInitialized() {
        return remoteSettingAccess.isInitialized();
    }

    @Override
    public Future<SyncResult> sync() {
        return remoteSettingAccess.sync();
    }

    /**
     * The getters return exactly what the wrapped instance returns for the key, including its
     * handling of the caller's default.
     */
    @Override
    public boolean getBoolean(String name, boolean defaultValue) {
        return remoteSettingAccess.getBoolean(name, defaultValue);
    }

    @Override
    public String getString(String name, String defaultValue) {
        return remoteSettingAccess.getString(name, defaultValue);
    }

    @Override
    public List<String> getStringList(String name, List<String> defaultValue) {
        return remoteSettingAccess.getStringList(name, defaultValue);
    }

    @Override
    public long getLong(String name, long defaultValue) {
        return remoteSettingAccess.getLong(name, defaultValue);
    }

    @Override
    public JSONObject getJsonObject(String name, JSONObject defaultValue) {
        return remoteSettingAccess.getJsonObject(name, defaultValue);
    }

    @Override
    public JSONArray getJsonArray(String name, JSONArray defaultValue) {
        return remoteSettingAccess.getJsonArray(name, defaultValue);
    }

    @Override
    public void clearThrottle() {
        remoteSettingAccess.clearThrottle();
    }
}
