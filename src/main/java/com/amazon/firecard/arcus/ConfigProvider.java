/*
 * Exposes whatever JSON configuration is current at the moment of the call.
 */
package com.amazon.firecard.arcus;

import org.json.JSONObject;

public interface ConfigProvider {
    JSONObject getCurrentConfiguration();
}
