package com.amazon.firecard.arcus.debug;

import org.json.JSONObject;

/**
 * Settings that allow changes to be made.
 */
public interface WritableSettings {

    /**
     * Overwrites the settings with the specified jsonObject.
     *
     * @param jsonObject A json object representing the settings.
     */
    void overwriteSettings(JSONObject jsonObject);

    /**
     * Adds an attribute value to the settings.
     *
     * @param key   the key of the value to add.
     * @param value the value to add.
     */
    void addAttribute(String key, String value);
}
