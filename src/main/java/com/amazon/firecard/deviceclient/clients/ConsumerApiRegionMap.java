/*
 * Maps each marketplace to the service region used for consumer API calls. US, CA, MX and BR go to
 * us-east-1; JP, CN, IN, AU and RU go to us-west-2; the six European marketplaces go to eu-west-1.
 * The table is wrapped in a SimpleRegionMap, with us-east-1 as its second argument, and then
 * handed to DecoratedRegionMap.
 */
package com.amazon.firecard.deviceclient.clients;

import com.amazon.firelauncher.cardproducer.utils.DecoratedRegionMap;
import com.amazon.firelauncher.cardproducer.utils.RegionMap.Marketplace;
import com.amazon.firelauncher.cardproducer.utils.SimpleRegionMap;

import java.util.HashMap;
import java.util.Map;

class ConsumerApiRegionMap extends DecoratedRegionMap {

    /**
     * Filled once at class load through an anonymous HashMap subclass; no later code in this class
     * changes it.
     */
    private static final Map<Marketplace, String> regionMap = new HashMap<Marketplace, String>() {{
        put(Marketplace.US, "us-east-1");
        put(Marketplace.CA, "us-east-1");
        put(Marketplace.MX, "us-east-1");
        put(Marketplace.BR, "us-east-1");

        put(Marketplace.JP, "us-west-2");
        put(Marketplace.CN, "us-west-2");
        put(Marketplace.IN, "us-west-2");
        put(Marketplace.AU, "us-west-2");
        put(Marketplace.RU, "us-west-2");

        put(Marketplace.GB, "eu-west-1");
        put(Marketplace.DE, "eu-west-1");
        put(Marketplace.FR, "eu-west-1");
        put(Marketplace.IT, "eu-west-1");
        put(Marketplace.ES, "eu-west-1");
        put(Marketplace.NL, "eu-west-1");
    }};

    ConsumerApiRegionMap() {
        super(new SimpleRegionMap(regionMap, "us-east-1"));
    }
}
