/*
 * Base for one-shot sync callbacks: whichever of the four outcomes arrives, the callback removes
 * itself from the RemoteConfiguration it was built with, so it is unregistered after the first
 * sync result it receives. A subclass that overrides one of these methods must call super to keep
 * that behaviour.
 */
package com.amazon.firelauncher.reccardproducer.arcus;

import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback;

/**
 * A callback that deregisters itself after finishing
 */
public abstract class DeregisteringSyncCallback implements ConfigurationSyncCallback {
    private final RemoteConfiguration remoteConfiguration;

    public DeregisteringSyncCallback(RemoteConfiguration remoteConfiguration) {
        this.remoteConfiguration = remoteConfiguration;
    }

    @Override
    public void onConfigurationModified(Configuration configuration) {
        remoteConfiguration.deregisterCallback(this);
    }

    @Override
    public void onConfigurationUnmodified(Configuration configuration) {
        remoteConfiguration.deregisterCallback(this);
    }

    @Override
    public void onFailure(Exception e) {
        remoteConfiguration.deregisterCallback(this);
    }

    @Override
    public void onThrottle(long l) {
        remoteConfiguration.deregisterCallback(this);
    }
}
