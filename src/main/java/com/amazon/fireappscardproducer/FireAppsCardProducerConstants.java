/*
 * Holds producer identifier strings treated as invalid, in a class that cannot be instantiated.
 */
package com.amazon.fireappscardproducer;

/**
 * The constants for the fire apps card producer.
 */
public final class FireAppsCardProducerConstants {

    /**
     * Exact identifier strings listed as invalid, including two suffixed variants.
     */
    public static final String[] INVALID_PRODUCER_IDS =  {
        "com.amazon.firelauncher.cmsfirecardproducer",
        "com.amazon.firelauncher.cmsfirecardproducer:APPSGAMES",
        "com.amazon.firelauncher.cmsfirecardproducer:GAMESAPPS"
    };

    private FireAppsCardProducerConstants() {
    }
}
