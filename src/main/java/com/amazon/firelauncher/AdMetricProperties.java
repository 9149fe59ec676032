package com.amazon.firelauncher;

/**
 * Holds ad metric property names.
 */
public class AdMetricProperties {
    // property name for the screenId tag
    public static final String SCREEN_ID = "screen_id";

    /**
     * Holds constants only and is never instantiated.
     */
    private AdMetricProperties() {
    }
}
