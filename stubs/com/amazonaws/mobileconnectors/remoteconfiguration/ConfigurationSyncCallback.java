// Stand-in for the AWS remote configuration client: the outcome of a sync.
package com.amazonaws.mobileconnectors.remoteconfiguration;

public interface ConfigurationSyncCallback {
    void onConfigurationModified(Configuration configuration);

    void onConfigurationUnmodified(Configuration configuration);

    void onFailure(Exception exception);

    /** @param millisLeft how long until a sync may be tried again */
    void onThrottle(long millisLeft);
}
