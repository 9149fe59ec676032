/*
 * Exposes a string setting as a JSONArray, parsing the string on each value() call. Text that is
 * not a valid array makes value() throw.
 */
package com.amazon.firelauncher.reccardproducer.settings;

import org.json.JSONArray;

/**
 * Represents JSONArray encoded configured in a setting.
 */
public final class JSONArraySetting extends DecoratedSetting<JSONArray> {

    public JSONArraySetting(Setting<String> setting) {
        super(new AdaptedSetting<>(
                setting,
                new Mapping<String, JSONArray>() {
                    @Override
                    public JSONArray map(String from) throws Exception {
                        return new JSONArray(from);
                    }
                }
        ));
    }
}
