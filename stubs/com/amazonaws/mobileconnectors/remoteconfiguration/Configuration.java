// Stand-in for the AWS remote configuration client: one configuration document, as JSON.
package com.amazonaws.mobileconnectors.remoteconfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class Configuration {
    private final String json;

    Configuration(final JSONObject json) {
        this.json = json.toString();
    }

    /** A fresh copy of the document on each call. */
    public JSONObject getAsJsonObject() {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    String asString() {
        return json;
    }
}
