package com.amazon.firelauncher.reccardproducer.settings;

import com.amazon.firelauncher.reccardproducer.settings.keys.Key;
import com.amazon.firelauncher.reccardproducer.settings.keys.SimpleKey;
import com.amazon.firelauncher.reccardproducer.settings.settings_store.RemoteSettingsStore;

/**
 * Setting with which to retrieve the value associated with the given key within {@link RemoteSettingsStore}
 *
 * @param <T> type to which the value should correspond to
 */
public final class RemoteSetting<T> implements Setting<T> {
    // Key through which to retrieve the remote setting
    private final Key key;

    // Store from which to retrieve the remote setting
    private final RemoteSettingsStore<T> settingsStore;

    public RemoteSetting(final String key, final RemoteSettingsStore<T> settingsStore) {
        this(new SimpleKey(key), settingsStore);
    }

    public RemoteSetting(final Key key, final RemoteSettingsStore<T> settingsStore) {
        this.key = key;
        this.settingsStore = settingsStore;
    }

    @Override
    public String key() {
        // Same string that value() uses for the lookup, so logs and lookups agree.
        return key.value();
    }

    @Override
    public T value() throws Exception {
        // The key is resolved again on every call and nothing is cached. There is no fallback, so
        // store exceptions reach the caller.
        return settingsStore.value(key.value());
    }
}
