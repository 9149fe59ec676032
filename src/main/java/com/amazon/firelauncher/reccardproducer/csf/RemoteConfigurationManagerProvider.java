/*
 * Adapts a RemoteConfigurationManager to the ConfigurationManager interface through two factory
 * methods: one looks the manager up by account id and the other takes it directly. Both paths end
 * in the private wrapper's constructor, which rejects null with a checked Exception. Each wrapper
 * method forwards straight to the held manager and adds no logic of its own.
 */
package com.amazon.firelauncher.reccardproducer.csf;

import com.amazonaws.mobileconnectors.remoteconfiguration.Attributes;
import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;

import org.json.JSONObject;

/**
 * Wraps a RemoteConfigurationManager behind the ConfigurationManager interface so it can be injected into other classes.
 * Creating the wrapper fails if the given RemoteConfigurationManager is null.
 */
public class RemoteConfigurationManagerProvider {
    public static ConfigurationManager getInstance(String accountId) throws Exception {
        // Each call builds a new wrapper; if the lookup yields null, the wrapper constructor
        // throws.
        return new WrappedRemoteConfigurationManager(RemoteConfigurationManager.getInstance(accountId));
    }
    public static ConfigurationManager getInstance(RemoteConfigurationManager remoteConfigurationManager) throws Exception {
        // Takes a manager that already exists; passing null throws the same Exception as a failed
        // lookup.
        return new WrappedRemoteConfigurationManager(remoteConfigurationManager);
    }
    private static class WrappedRemoteConfigurationManager implements ConfigurationManager {
        WrappedRemoteConfigurationManager(RemoteConfigurationManager remoteConfigurationManager) throws Exception {
            // The null check happens here, so a missing manager fails at construction instead of
            // with a NullPointerException on the first forwarded call.
            if (remoteConfigurationManager == null) {
                throw new Exception("RemoteConfigurationManager was not created yet");
            }
            wrappedConfigurationManager = remoteConfigurationManager;
        }

        @Override
        public Configuration openConfiguration() {
            return wrappedConfigurationManager.openConfiguration();
        }

        @Override
        public void sync(ConfigurationSyncCallback configurationSyncCallback) {
            wrappedConfigurationManager.sync(configurationSyncCallback);
        }

        @Override
        public void overwriteConfiguration(JSONObject jsonObject) {
            wrappedConfigurationManager.overwriteConfiguration(jsonObject);
        }

        @Override
        public Attributes openAttributes() {
            return wrappedConfigurationManager.openAttributes();
        }

        /**
         * Set once in the constructor and non-null from then on, which the forwarding methods rely
         * on.
         */
        final RemoteConfigurationManager wrappedConfigurationManager;
    }
}
