/*
 * Abstraction over one named remote configuration source. Callers can initialize it, wait for
 * initialization with a timeout, trigger a sync, reach its ConfigurationManager, and register or
 * deregister ConfigurationSyncCallback listeners for sync results.
 */
package com.amazon.firelauncher.reccardproducer.arcus;

import com.amazon.firelauncher.reccardproducer.csf.ConfigurationManager;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback;

import java.util.concurrent.TimeUnit;

public interface RemoteConfiguration {
    public void sync() throws Exception;

    public ConfigurationManager configurationManager() throws Exception;

    public void initialize() throws Exception;

    public void waitForInitialization(Long timeout, TimeUnit timeUnit) throws Exception;

    public void registerCallback(ConfigurationSyncCallback callback);

    public void deregisterCallback(ConfigurationSyncCallback callback);

    public String name();
}
