package com.amazon.firelauncher;

/**
 * Constants for third party metrics that are used in producers and data sources
 */
public class ThirdPartyMetricsProperties {
    /**
     * Property keys for third-party metrics; changing a value changes the key every reader looks
     * up.
     */
    public static final String PROVIDER_NAME = "provider_name";
    public static final String IMPRESSION_URL = "impression_url";
    public static final String CLICK_URL = "click_url";
    public static final String IMPRESSION_ID = "impression_id";

    private ThirdPartyMetricsProperties() {
        // This class should not be instantiated
    }
}
