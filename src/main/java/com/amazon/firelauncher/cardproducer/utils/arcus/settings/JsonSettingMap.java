package com.amazon.firelauncher.cardproducer.utils.arcus.settings;

import com.amazon.firecard.remotesettings.RemoteSettingsAccess;

import org.json.JSONObject;

/**
 * ReadOnlyMap setting based on a JsonObject from Arcus.
 */
public final class JsonSettingMap implements ReadOnlyMap<String, String> {

    private static final JSONObject EMPTY  = new JSONObject();

    private final RemoteSettingsAccess settings;
    private final String objKey;

    /**
     * Create a JSON based setting map.
     *
     * @param settings The setting access.
     * @param objKey The key of the object.
     */
    public JsonSettingMap(final RemoteSettingsAccess settings, final String objKey) {
        this.settings = settings;
        this.objKey = objKey;
    }

    @Override
    public String get(final String key, final String defVal) {
        // A missing object or missing key returns defVal. Non-string values come back as their
        // string form, for example 5 as "5".
        return settings.getJsonObject(this.objKey, EMPTY).optString(key, defVal);
    }
}
