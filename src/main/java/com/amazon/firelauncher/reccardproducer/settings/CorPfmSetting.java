/*
 * Reads a JSON object of suppression flags from a remote string setting and answers whether a
 * feature is enabled for a locale. The remote value is parsed to JSON, and a failed read or parse
 * falls back to an empty object. isEnabled then checks the locale's suppression keys in order.
 */
package com.amazon.firelauncher.reccardproducer.settings;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.reccardproducer.settings.keys.Key;
import com.amazon.firelauncher.reccardproducer.settings.keys.SimpleKey;
import com.amazon.firelauncher.reccardproducer.settings.settings_store.RemoteSettingsStore;
import com.amazon.firelauncher.reccardproducer.users.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class CorPfmSetting extends DecoratedSafeSetting<JSONObject> implements SuppressionSetting<JSONObject, Locale> {
    private static final String TAG = FireLog.getTag(CorPfmSetting.class);

    public CorPfmSetting(
            String key,
            RemoteSettingsStore<String> remoteSettingsStore
    ) {
        this(
                new SimpleKey(key),
                remoteSettingsStore
        );
    }

    public CorPfmSetting(
            Key key,
            RemoteSettingsStore<String> remoteSettingsStore
    ) {
        super(
                new DefaultSetting<>(
                        new JSONSetting(new RemoteSetting<>(key, remoteSettingsStore)),
                        new JSONObject()
                )
        );
    }


    @Override
    public boolean isEnabled(Locale locale) {
        // Enabled by default.
        final boolean defaultValue = true;
        try {
            final JSONObject value = super.value();
            // The first key whose entry reads as a boolean decides the result. A missing or
            // non-boolean entry throws JSONException, and the loop moves on to the next key. For
            // keys [a, b] with {b: false} the result is false; with no match, or an empty object,
            // it is true.
            for (String suppressionKey : locale.getSuppressionKeys()) {
                try {
                    return value.getBoolean(suppressionKey);
                } catch (JSONException e) {
                    // Don't do anything, we will try the next key.
                }
            }
        } catch (Exception e) {
            // Log and return default
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(
                        TAG,
                        String.format("Failed to read settings for key %s. Returning enabled.", RuntimeUtils.obscure(key())),
                        e
                );
            }
        }
        return defaultValue;
    }
}
