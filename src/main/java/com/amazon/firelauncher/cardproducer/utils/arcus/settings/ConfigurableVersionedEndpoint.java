/*
 * Adds a version number to an Endpoint: scheme, authority and root are delegated, and the version
 * comes from the "version" field of the JSON object under settingsKey. The public constructors
 * wrap a ConfigurableEndpoint built over the same settings and key, so all four values are read
 * from one object. The package-private constructor accepts any Endpoint instead.
 */
package com.amazon.firelauncher.cardproducer.utils.arcus.settings;

import com.amazon.firecard.remotesettings.RemoteSettingsAccess;

import org.json.JSONObject;

public class ConfigurableVersionedEndpoint implements VersionedEndpoint {
    private static final JSONObject EMPTY = new JSONObject();

    private final Endpoint endpoint;
    private final String settingsKey;
    private final RemoteSettingsAccess settings;
    private final int defaultVersion;

    /**
     * The version defaults to 1 here, and the scheme, authority and root defaults are null.
     */
    public ConfigurableVersionedEndpoint(final RemoteSettingsAccess settings, final String settingsKey) {
        this(settings, settingsKey, new ConfigurableEndpoint(settings, settingsKey), 1);
    }

    public ConfigurableVersionedEndpoint(final RemoteSettingsAccess settings, final String settingsKey, final String scheme, final String authority, final String root, final int defaultVersion) {
        this(settings, settingsKey, new ConfigurableEndpoint(settings, settingsKey, scheme, authority, root), defaultVersion);
    }

    /**
     * Package-private, so code in this package can pair the version lookup with an Endpoint it
     * supplies.
     */
    ConfigurableVersionedEndpoint(final RemoteSettingsAccess settings, final String settingsKey, final Endpoint endpoint, final int defaultVersion) {
        this.endpoint = endpoint;
        this.settingsKey = settingsKey;
        this.settings = settings;
        this.defaultVersion = defaultVersion;
    }

    @Override
    public int getVersion() {
        // Example: {"version":3} under settingsKey gives 3; a missing field, missing object or
        // null settings gives defaultVersion.
        return settings != null ? settings.getJsonObject(settingsKey, EMPTY).optInt("version", defaultVersion) : defaultVersion;
    }

    @Override
    public String getScheme() {
        return endpoint.getScheme();
    }

    @Override
    public String getAuthority() {
        return endpoint.getAuthority();
    }

    @Override
    public String getRoot() {
        return endpoint.getRoot();
    }
}
