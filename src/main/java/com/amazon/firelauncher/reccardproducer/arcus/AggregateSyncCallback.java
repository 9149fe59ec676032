package com.amazon.firelauncher.reccardproducer.arcus;

import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback;

/**
 * Sync callback that forwards sync results to the registered callbacks.
 */
public interface AggregateSyncCallback extends ConfigurationSyncCallback {
    /**
     * Callback to indicate the sync completed and the configuration was not modified.
     * @param configuration - the configuration on which sync operation was performed
     */
    @Override
    void onConfigurationUnmodified(Configuration configuration);
    /**
     * Callback to indicate the sync completed and the configuration was modified.
     * @param configuration - the configuration on which sync operation was performed
     */
    @Override
    void onConfigurationModified(Configuration configuration);
    /**
     * Callback to indicate that sync operation failed.
     * @param e - provides details about the failure
     */
    @Override
    void onFailure(final Exception e);
    /**
     * Callback to indicate the sync operation request was throttled.
     * @param timeBeforeRetry - milliseconds which we should wait before retrying
     * this operation successfully.
     */
    @Override
    void onThrottle(final long timeBeforeRetry);

    /**
     * Add a callback to the list of callbacks to be called when the configuration is updated
     * @param callback - the callback to add to the list
     */
    void register(final ConfigurationSyncCallback callback);

    /**
     * Un-register a callback, if it was added as a callback to be called when the configuration
     * is updated.  Does nothing if the callback was never registered in the first place.
     * @param callback - the callback to remove from the list
     */
    void deregister(final ConfigurationSyncCallback callback);
}
