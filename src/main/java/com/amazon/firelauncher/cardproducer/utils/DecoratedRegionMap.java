/*
 * Forwards getRegion to a wrapped RegionMap, so subclasses only choose which map to wrap in their
 * constructor.
 */
package com.amazon.firelauncher.cardproducer.utils;

public abstract class DecoratedRegionMap implements RegionMap {
    private final RegionMap regionMap;

    public DecoratedRegionMap(RegionMap regionMap) {
        this.regionMap = regionMap;
    }

    @Override
    public String getRegion(String marketplaceId) {
        return regionMap.getRegion(marketplaceId);
    }
}
