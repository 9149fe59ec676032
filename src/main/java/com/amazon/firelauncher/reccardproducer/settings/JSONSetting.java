/*
 * Exposes a string setting as a JSONObject setting by parsing each string value as JSON.
 */
package com.amazon.firelauncher.reccardproducer.settings;

import org.json.JSONObject;

/**
 * Represents a JSONObject encoded configured in a setting.
 */
public final class JSONSetting extends DecoratedSetting<JSONObject> {

    public JSONSetting(Setting<String> setting) {
        super(new AdaptedSetting<>(
                setting,
                new Mapping<String, JSONObject>() {
                    @Override
                    public JSONObject map(String from) throws Exception {
                        // Malformed or non-object text makes the JSONObject constructor throw a
                        // JSONException, which map lets propagate.
                        return new JSONObject(from);
                    }
                }
        ));
    }
}
