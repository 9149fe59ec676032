/*
 * Forwards getAppConfigs and getArcusAccess unchanged to the ArcusCache given at construction;
 * being abstract, it can only be used through a subclass.
 */
package com.amazon.firelauncher.arcus;

import com.amazon.firecard.arcus.ArcusCache;
import com.amazon.firecard.arcus.ArcusConfig;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;

import java.util.List;

abstract class DecoratedArcusCache implements ArcusCache {
    /**
     * The wrapped cache, fixed for this object's life.
     */
    private final ArcusCache arcusCache;

    DecoratedArcusCache(final ArcusCache arcusCache) {
        this.arcusCache = arcusCache;
    }

    @Override
    public List<ArcusConfig> getAppConfigs() {
        return arcusCache.getAppConfigs();
    }

    @Override
    public RemoteSettingsAccess getArcusAccess(final ArcusConfig config) {
        return arcusCache.getArcusAccess(config);
    }
}
