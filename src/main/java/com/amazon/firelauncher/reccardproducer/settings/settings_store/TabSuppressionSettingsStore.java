/*
 * Forwards tab suppression lookups to another JSONArray store, by default a
 * TabSuppressionArcusSettingsStore built from the Context.
 */
package com.amazon.firelauncher.reccardproducer.settings.settings_store;

import android.content.Context;

import org.json.JSONArray;

public final class TabSuppressionSettingsStore implements RemoteSettingsStore<JSONArray> {
    private final RemoteSettingsStore<JSONArray> arcusEnabledStore;

    public TabSuppressionSettingsStore(Context context) {
        this(new TabSuppressionArcusSettingsStore(context));
    }

    public TabSuppressionSettingsStore(RemoteSettingsStore<JSONArray> arcusEnabledStore) {
        this.arcusEnabledStore = arcusEnabledStore;
    }

    @Override
    public JSONArray value(String key) throws Exception {
        // Plain delegation: the key passes through as given, and exceptions from the inner store
        // reach the caller unchanged.
        return arcusEnabledStore.value(key);
    }
}
