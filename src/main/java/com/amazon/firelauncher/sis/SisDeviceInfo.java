/*
 * Holds the four device fields sent to SIS and renders them as a flat JSON object string with the
 * keys make, model, os and osVersion.
 */
package com.amazon.firelauncher.sis;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SIS Device info.
 */
public class SisDeviceInfo {
    private final String make;
    private final String model;
    private final String os;
    private final String osVersion;

    public SisDeviceInfo(
            final String make,
            final String model,
            final String os,
            final String osVersion
    ) {
        this.make = make;
        this.model = model;
        this.os = os;
        this.osVersion = osVersion;
    }

    /**
     * Builds a new JSONObject on each call. org.json's put removes a key whose value is null, so a
     * null field is left out of the string.
     */
    public String getJsonString() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("make", make);
        jsonObject.put("model", model);
        jsonObject.put("os", os);
        jsonObject.put("osVersion", osVersion);
        return jsonObject.toString();
    }

    @Override
    public String toString() {
        return "SisDeviceInfo{" +
                "make='" + make + '\'' +
                ", model='" + model + '\'' +
                ", os='" + os + '\'' +
                ", osVersion=" + osVersion +
                '}';
    }
}
