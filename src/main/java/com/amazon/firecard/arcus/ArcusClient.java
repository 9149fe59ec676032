package com.amazon.firecard.arcus;

/**
 * Provides access to a backing {@link ArcusCache}, which accesses segmented settings of the app.
 */
public interface ArcusClient {
    /**
     * Provides access to a cache of ConfigProviders.
     *
     * Through this a ConfigProvider can be retrieved for experiment overrides per domain.
     *
     * This object is likely to be singleton and any settings changed should propagate
     * to all other ArcusCache instances.
     *
     * @return A cache of ConfigProviders per domain.
     */
    ArcusCache getArcusCache();

    /**
     * @return the weblab experiment for determining if a feature is enabled
     */
    ArcusConfig getWeblabFeatureArcusConfig();
}
