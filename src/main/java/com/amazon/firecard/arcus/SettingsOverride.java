package com.amazon.firecard.arcus;

import android.content.Context;

import org.json.JSONObject;

/**
 * Something that can apply settings overrides.
 */
public interface SettingsOverride {
    /**
     * Name of the asset directory that holds Arcus configuration files.
     */
    String PARENT_DIRECTORY = "arcus_configs";

    /**
     * Returns the settings to use. The implementations here return baseSettings unchanged when an
     * error occurs.
     */
    JSONObject apply(Context context, JSONObject baseSettings);
}
