package com.amazon.firecard.arcus;

import com.amazon.firecard.remotesettings.RemoteSettingsAccess;

import java.util.List;

/**
 * A cache of Arcus configs and their backing store, ConfigProvider.
 */
public interface ArcusCache {
    /**
     * Name under which the cache is registered as a service.
     */
    String SERVICE_NAME = "ArcusCache";

    /**
     * Gets the shared App Configs that the app is using.
     *
     * For example, Firecard might be constructing both an App Config for NOW Great Ideas
     * and an App Config for a new weather card experiment. Both sets of config would be
     * read and written.
     *
     * @return a read-only copy of the app configs (can be empty)
     */
    List<ArcusConfig> getAppConfigs();

    /**
     * Gets the remote settings access holder for the arcus config where segments are configured.
     * @param config the config describing which segments are and which experiments to activate
     * @return a remote settings access for reading and writing
     */
    RemoteSettingsAccess getArcusAccess(ArcusConfig config);
}
