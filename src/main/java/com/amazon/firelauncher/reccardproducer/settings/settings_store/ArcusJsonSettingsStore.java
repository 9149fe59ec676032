/*
 * Returns the whole remote configuration as one JSON object, after first waiting for the
 * configuration to initialize.
 */
package com.amazon.firelauncher.reccardproducer.settings.settings_store;

import com.amazon.firelauncher.reccardproducer.arcus.RemoteConfiguration;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ArcusJsonSettingsStore implements RemoteSettingsStore<JSONObject> {
    /**
     * Upper bound on the initialization wait, passed together with TimeUnit.MILLISECONDS.
     */
    private final static Long INITIALIZATION_WAIT_MS = 5000L;
    private final RemoteConfiguration configuration;


    public ArcusJsonSettingsStore(RemoteConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * The key argument is not used, so every key yields the same full object.
     */
    @Override public JSONObject value(String key) throws Exception {
        configuration.waitForInitialization(INITIALIZATION_WAIT_MS, TimeUnit.MILLISECONDS);
        return configuration
                .configurationManager()
                .openConfiguration()
                .getAsJsonObject();
    }
}
