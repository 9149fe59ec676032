package com.amazon.firelauncher.cardproducer.utils;

import java.util.HashMap;
import java.util.Map;

public interface RegionMap {

    /**
     * A constant resolves to a non-default region only if it appears in MARKETPLACE_MAP and in the
     * region table used by SimpleRegionMap.
     */
    enum Marketplace {
        US,
        CA,
        BR,
        MX,
        JP,
        CN,
        GB,
        DE,
        FR,
        IT,
        ES,
        NL,
        IN,
        AU,
        RU
    }

    /**
     * Marketplace identifiers mapped to their marketplaces.
     */
    Map<String, Marketplace> MARKETPLACE_MAP = new HashMap<String, Marketplace>() {{
        // Keys must match exactly what callers pass to getRegion. Lookups are case-sensitive, and
        // an id that is not listed yields null.
        put("ATVPDKIKX0DER", Marketplace.US);
        put("A2EUQ1WTGCTBG2", Marketplace.CA);
        put("A2Q3Y263D00KWC", Marketplace.BR);
        put("A1AM78C64UM0Y8", Marketplace.MX);
        put("A1VC38T7YXB528", Marketplace.JP);
        put("AAHKV2X7AFYLW", Marketplace.CN);
        put("A1F83G8C2ARO7P", Marketplace.GB);
        put("A1PA6795UKMFR9", Marketplace.DE);
        put("A13V1IB3VIYZZH", Marketplace.FR);
        put("APJ6JRA9NG5V4", Marketplace.IT);
        put("A1RKKUPIHCS9HS", Marketplace.ES);
        put("A1805IZSGTT6HS", Marketplace.NL);
        put("A21TJRUUN4KGV", Marketplace.IN);
        put("A39IBJ37TRP1C6", Marketplace.AU);
        put("AD2EMQ3L3PG8S", Marketplace.RU);
    }};

    /**
     * Maps a given Amazon Marketplace ID to its related geographic region.
     * @param marketplaceId is a unique entity for each Amazon marketplace.
     *
     * View {@link RegionMap#MARKETPLACE_MAP} for a list of marketplace identifiers.
     *
     * @return A geographic region, e.g. NA, SA, CN, EU, JP
     */
    String getRegion(String marketplaceId);
}
