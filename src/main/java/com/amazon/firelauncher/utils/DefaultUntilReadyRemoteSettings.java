/*
 * Chooses the settings source on each read. Every getter asks source() at call time and caches no
 * choice. Reads therefore move from the defaults to the remote settings as soon as the remote
 * reports itself initialized, and a later read never falls back to the defaults while the remote
 * stays initialized.
 */
package com.amazon.firelauncher.utils;

import com.amazon.firecard.remotesettings.DecoratedRemoteSettingsAccess;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Reads settings from the given defaults until the remote settings are initialized, and from the
 * remote settings after that. Listeners and syncs go to the remote settings.
 */
public class DefaultUntilReadyRemoteSettings extends DecoratedRemoteSettingsAccess {
    private final RemoteSettingsAccess remote;
    private final RemoteSettingsAccess defaults;

    public DefaultUntilReadyRemoteSettings(final RemoteSettingsAccess remote, final RemoteSettingsAccess defaults) {
        super(remote);
        this.remote = remote;
        this.defaults = defaults;
    }

    /**
     * Example: before initialization, getBoolean("x", false) is answered by the defaults, and
     * after initialization the same call is answered by the remote.
     */
    private RemoteSettingsAccess source() {
        return remote.isInitialized() ? remote : defaults;
    }

    @Override
    public boolean getBoolean(final String name, final boolean defaultValue) {
        // Each getter passes the caller's default on to whichever source answers.
        return source().getBoolean(name, defaultValue);
    }

    @Override
    public String getString(final String name, final String defaultValue) {
        return source().getString(name, defaultValue);
    }

    @Override
    public List<String> getStringList(final String name, final List<String> defaultValue) {
        return source().getStringList(name, defaultValue);
    }

    @Override
    public long getLong(final String name, final long defaultValue) {
        return source().getLong(name, defaultValue);
    }

    @Override
    public JSONObject getJsonObject(final String name, final JSONObject defaultValue) {
        return source().getJsonObject(name, defaultValue);
    }

    @Override
    public JSONArray getJsonArray(final String name, final JSONArray defaultValue) {
        return source().getJsonArray(name, defaultValue);
    }
}
