/*
 * Declares the remote-configuration calls that other classes depend on, so either the wrapper from
 * RemoteConfigurationManagerProvider or another implementation can be injected.
 */
package com.amazon.firelauncher.reccardproducer.csf;

import com.amazonaws.mobileconnectors.remoteconfiguration.Attributes;
import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback;

import org.json.JSONObject;

/**
 * Interface mirroring the methods of com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager.
 */
public interface ConfigurationManager {

    Configuration openConfiguration();

    /**
     * Returns nothing, so the outcome of a sync reaches the caller only through the given
     * callback.
     */
    void sync(ConfigurationSyncCallback configurationSyncCallback);

    void overwriteConfiguration(JSONObject jsonObject);

    Attributes openAttributes();

}
