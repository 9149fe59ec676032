package com.amazon.firelauncher.channels.filters;

/**
 * Simple strategy that uses {@link SharedPrefFilteringStrategy} to toggle deliveries
 */
public class SharedPrefDeliveriesFilteringStrategy extends SharedPrefFilteringStrategy {

    /**
     * With the preference off, BasicCardFilters.NONE is applied.
     */
    public SharedPrefDeliveriesFilteringStrategy() {
        // For filtering deliveries, we want the default setting to allow the content by default.
        super("pref_show_deliveries", true, BasicCardFilters.NONE);
    }
}
