/*
 * Reads one string entry from the remote configuration: value() waits for initialization, opens
 * the configuration as a JSON object and returns the entry named by key.
 */
package com.amazon.firelauncher.reccardproducer.settings.settings_store;

import com.amazon.firelauncher.reccardproducer.arcus.RemoteConfiguration;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public final class ArcusSettingsStore implements RemoteSettingsStore<String> {
    /**
     * Upper bound on the initialization wait, passed together with TimeUnit.MILLISECONDS.
     */
    private final static Long INITIALIZATION_WAIT_MS = 5000L;
    private final RemoteConfiguration configuration;

    public ArcusSettingsStore(RemoteConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override public String value(String key) throws Exception {
        configuration.waitForInitialization(INITIALIZATION_WAIT_MS, TimeUnit.MILLISECONDS);
        // JSONObject.getString throws JSONException when the key is absent; that exception is
        // rethrown as a plain Exception that names the key and keeps the original as its cause.
        try {
            return configuration
                    .configurationManager()
                    .openConfiguration()
                    .getAsJsonObject()
                    .getString(key);
        } catch (JSONException e) {
            throw new Exception(String.format("Exception getting value for key %s", key), e);
        }
    }
}
