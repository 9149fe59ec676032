/*
 * Looks up tab suppression JSON arrays by key. It prefers a JSON object stored in
 * SharedPreferences and falls back to default settings when that object is empty. The one-argument
 * constructor uses an OfflineSetting for TAB_SUPPRESSION as the defaults, and the two-argument one
 * builds the SharedPreferences reader.
 */
package com.amazon.firelauncher.reccardproducer.settings.settings_store;

import android.content.Context;

import com.amazon.firelauncher.reccardproducer.settings.OfflineSetting;
import com.amazon.firelauncher.reccardproducer.settings.keys.TabSuppressionKey;
import com.amazon.firelauncher.reccardproducer.settings.keys.TabSuppressionNamespaceKey;
import com.amazon.firelauncher.reccardproducer.settings.keys.appconfigs.ArcusConfigId;
import com.amazon.firelauncher.reccardproducer.settings.values.Value;

import org.json.JSONArray;
import org.json.JSONObject;

final class TabSuppressionArcusSettingsStore implements RemoteSettingsStore<JSONArray> {
    private final Value<JSONObject> settings;
    private final Value<JSONObject> defaultSettings;

    public TabSuppressionArcusSettingsStore(final Context context) {
        this(context, new OfflineSetting(ArcusConfigId.TAB_SUPPRESSION, context));
    }

    public TabSuppressionArcusSettingsStore(final Context context, final Value<JSONObject> defaultSettings) {
        this(new Value<JSONObject>() {
            @Override public JSONObject value() throws Exception {
                // The preference is read again on every lookup, so a later write is seen on the
                // next value() call.
                String value = context.getSharedPreferences(new TabSuppressionNamespaceKey().value(), Context.MODE_PRIVATE).getString(new TabSuppressionKey().value(), "");
                // A missing entry comes back as "" and becomes an empty object, which sends
                // value() to the defaults; stored text that is not valid JSON throws JSONException
                // instead.
                if (value.equals("")) {
                    return new JSONObject();
                } else {
                    return new JSONObject(value);
                }
            }
        }, defaultSettings);
    }

    public TabSuppressionArcusSettingsStore(final Value<JSONObject> settings, final Value<JSONObject> defaultSettings) {
        this.settings = settings;
        this.defaultSettings = defaultSettings;
    }



    @Override public JSONArray value(String key) throws Exception {
        JSONObject settingsValue = settings.value();
        // The fallback depends on the stored object being empty, not on the key being absent: a
        // stored {"x":[]} with no entry for the key is still used, and getJSONArray then throws.
        if (settingsValue.length() == 0) {
            settingsValue = defaultSettings.value();
        }
        // getJSONArray throws JSONException if the key is missing or its value is not an array.
        return settingsValue.getJSONArray(key);
    }
}
