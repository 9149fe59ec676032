/*
 * Reads an endpoint's scheme, authority and root from one JSON object stored under settingsKey in
 * remote settings. Each getter calls getJsonObject again, so changed settings are seen on the next
 * call. Each part falls back to its own constructor default when settings are null, the object is
 * absent, or that field is missing.
 */
package com.amazon.firelauncher.cardproducer.utils.arcus.settings;

import com.amazon.firecard.remotesettings.RemoteSettingsAccess;

import org.json.JSONObject;

public class ConfigurableEndpoint implements Endpoint {
    static final JSONObject EMPTY = new JSONObject();

    private final RemoteSettingsAccess settings;
    private final String settingsKey;
    private final String defaultScheme;
    private final String defaultAuthority;
    private final String defaultRoot;

    /**
     * With this constructor all three defaults are null, so any part missing from the settings
     * comes back as null.
     */
    public ConfigurableEndpoint(final RemoteSettingsAccess settings, final String settingsKey) {
        this(settings, settingsKey, null, null, null);
    }

    public ConfigurableEndpoint(final RemoteSettingsAccess settings, final String settingsKey, final String defaultScheme, final String defaultAuthority, final String defaultRoot) {
        this.settings = settings;
        this.settingsKey = settingsKey;
        this.defaultScheme = defaultScheme;
        this.defaultAuthority = defaultAuthority;
        this.defaultRoot = defaultRoot;
    }

    public String getScheme() {
        // Example: if the object under settingsKey is {"scheme":"https"}, this returns "https",
        // while getAuthority on the same object returns defaultAuthority.
        return settings != null ? settings.getJsonObject(settingsKey, EMPTY).optString("scheme", defaultScheme) : defaultScheme;
    }

    @Override
    public String getAuthority() {
        return settings != null ? settings.getJsonObject(settingsKey, EMPTY).optString("authority", defaultAuthority) : defaultAuthority;
    }

    @Override
    public String getRoot() {
        return settings != null ? settings.getJsonObject(settingsKey, EMPTY).optString("root", defaultRoot) : defaultRoot;
    }
}
