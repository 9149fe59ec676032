/*
 * Converts one store's values to another type: value() fetches from the wrapped store with the
 * same key, then passes the result through the Mapping.
 */
package com.amazon.firelauncher.reccardproducer.settings.settings_store;

import com.amazon.firelauncher.reccardproducer.settings.Mapping;

public final class AdaptedRemoteSettingsStore<T, U> implements RemoteSettingsStore<U> {
    private final RemoteSettingsStore<T> settingsStore;
    private final Mapping<T, U> mapping;

    public AdaptedRemoteSettingsStore(RemoteSettingsStore<T> settingsStore, Mapping<T, U> mapping) {
        this.settingsStore = settingsStore;
        this.mapping = mapping;
    }

    @Override public U value(String key) throws Exception {
        // An exception from the wrapped store propagates before the mapping runs.
        return mapping.map(settingsStore.value(key));
    }
}
