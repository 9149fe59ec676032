package com.amazon.firelauncher.cardproducer.utils.arcus.settings;

/**
 * Interface to provide a configurable sync polling interval.
 */
public interface SyncInterval {
    /**
     * Polling period. ConfigurableSyncInterval supplies it in seconds.
     */
    long getPeriod();
}
