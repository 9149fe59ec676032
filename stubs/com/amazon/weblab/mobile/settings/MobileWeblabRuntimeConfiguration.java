// Stand-in for the mobile weblab (experiment) client library, written from the launcher's calls.
package com.amazon.weblab.mobile.settings;

/** Where a client keeps its data and how it starts. */
public class MobileWeblabRuntimeConfiguration {
    private final String storageDirectory;
    private MobileWeblabServiceEndpoint endpoint = MobileWeblabServiceEndpoint.PROD;
    private boolean updateAtInitEnabled = true;

    public MobileWeblabRuntimeConfiguration(final String storageDirectory) {
        this.storageDirectory = storageDirectory;
    }

    public String getStorageDirectory() {
        return storageDirectory;
    }

    public void setEndpoint(final MobileWeblabServiceEndpoint endpoint) {
        this.endpoint = endpoint;
    }

    public void setUpdateAtInitEnabled(final boolean enabled) {
        updateAtInitEnabled = enabled;
    }

    public boolean isUpdateAtInitEnabled() {
        return updateAtInitEnabled;
    }
}
