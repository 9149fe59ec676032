package com.amazon.firelauncher.reccardproducer.settings;

import android.content.Context;

import com.amazon.firelauncher.reccardproducer.settings.keys.Key;
import com.amazon.firelauncher.reccardproducer.settings.keys.StoresUnavailableKey;
import com.amazon.firelauncher.reccardproducer.settings.settings_store.RemoteSettingsStore;
import com.amazon.firelauncher.reccardproducer.settings.settings_store.TabSuppressionSettingsStore;

import org.json.JSONArray;

/**
 * Setting with which to retrieve the value associated with the given key within the remote settings store
 */
public final class StoresUnavailableSetting extends DecoratedSafeSetting<JSONArray> {
    public StoresUnavailableSetting(
        final String platformId,
        final Context context
    ) {
        this(
            new StoresUnavailableKey(platformId),
            context
        );
    }

    public StoresUnavailableSetting(
        final String platformId,
        final String cor,
        final Context context
    ) {
        this(
            new StoresUnavailableKey(platformId, cor),
            context
        );
    }

    public StoresUnavailableSetting(
        final Key key,
        final Context context
    ) {
        // Reads through TabSuppressionSettingsStore for the given context.
        this(
            key,
            new TabSuppressionSettingsStore(context)
        );
    }

    /**
     * If the remote setting is found with a valid JSONArray, it will be used as the value. Otherwise,
     * it will default to an empty JSONArray
     *
     * @param key for which to retrieve the unavailable stores
     * @param defaultAppConfig store from which to retrieve the unavailable stores
     */
    public StoresUnavailableSetting(
        final Key key,
        final RemoteSettingsStore<JSONArray> defaultAppConfig
    ) {
        // A missing or failing remote value yields an empty array, meaning no store is
        // unavailable. StoreEnabledSetting then falls back to the platform-only list.
        super(
            new DefaultSetting<JSONArray>(
                new RemoteSetting<JSONArray>(
                    key,
                    defaultAppConfig
                ),
                new JSONArray()
            )
        );
    }
}
