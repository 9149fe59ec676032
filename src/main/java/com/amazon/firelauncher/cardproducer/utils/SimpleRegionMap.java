/*
 * Resolves a marketplace identifier in two lookups: MARKETPLACE_MAP turns it into a Marketplace,
 * then the injected map gives that marketplace's region.
 */
package com.amazon.firelauncher.cardproducer.utils;

import java.util.Map;

public final class SimpleRegionMap implements RegionMap {
    private final Map<Marketplace, String> regionMap;
    private final String defaultRegion;

    public SimpleRegionMap(Map<Marketplace, String> regionMap, String defaultRegion) {
        this.regionMap = regionMap;
        this.defaultRegion = defaultRegion;
    }

    @Override
    public String getRegion(String marketplaceId) {
        final String region = regionMap.get(MARKETPLACE_MAP.get(marketplaceId));
        // Whenever the injected map yields no region, defaultRegion is returned instead.
        return region == null ? defaultRegion : region;
    }
}
