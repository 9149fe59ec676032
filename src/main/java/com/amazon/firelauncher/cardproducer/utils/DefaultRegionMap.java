/*
 * Supplies a fixed marketplace-to-region table and wraps it in a SimpleRegionMap whose default
 * region is "NA".
 */
package com.amazon.firelauncher.cardproducer.utils;

import java.util.HashMap;
import java.util.Map;

public class DefaultRegionMap extends DecoratedRegionMap {

    /**
     * Built once per class load and shared by every instance. Each enum value has an entry, so
     * only identifiers missing from MARKETPLACE_MAP fall through to "NA".
     */
    private static final Map<Marketplace, String> regionMap = new HashMap<Marketplace, String>() {{
        put(Marketplace.US, "NA");
        put(Marketplace.CA, "NA");
        put(Marketplace.MX, "NA");
        put(Marketplace.AU, "NA");
        put(Marketplace.RU, "NA");
        put(Marketplace.BR, "SA");
        put(Marketplace.JP, "JP");
        put(Marketplace.CN, "CN");
        put(Marketplace.IN, "IN");
        put(Marketplace.GB, "EU");
        put(Marketplace.DE, "EU");
        put(Marketplace.FR, "EU");
        put(Marketplace.IT, "EU");
        put(Marketplace.ES, "EU");
        put(Marketplace.NL, "EU");
    }};

    public DefaultRegionMap() {
        super(new SimpleRegionMap(regionMap, "NA"));
    }
}
