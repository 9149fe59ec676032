package com.amazon.kindle.p13n.service;

import android.content.Context;

import com.amazon.identity.auth.device.api.DeviceDataStore;

/**
 * Facade class wrapping around DeviceDataStore
 */
public class DeviceDataStoreFacade {

    private Context context;

    public DeviceDataStoreFacade(Context context) {
        this.context = context;
    }

    /**
     * @return DeviceType, or an empty string if it cannot be read
     */
    public String getDeviceType() {

        // Any failure inside the try, including in getInstance, is logged and yields the empty
        // string. Whatever getValue returns is passed through unchanged.
        String deviceType = "";
        try {
            DeviceDataStore deviceDataStore = DeviceDataStore.getInstance(context);
            deviceType = deviceDataStore.getValue("DeviceType");
        } catch (Exception e) {
            Utils.logError("Failed to get devicesType from deviceDataStore", e);
        }
        return deviceType;
    }
}
