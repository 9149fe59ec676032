/*
 * Defers fetching the DeviceDataStore instance until the first getValue call, then reuses it for
 * every later lookup; the constructor keeps only the application context.
 */
package com.amazon.firelauncher.consumercontext;

import android.content.Context;

import com.amazon.identity.auth.device.api.DeviceDataStore;
import com.amazon.identity.auth.device.api.DeviceDataStoreException;

/**
 * Lazy Init DeviceDataStore wrapper
 */
public class DeviceDataStoreWrapper {

    private final Context appContext;

    public DeviceDataStoreWrapper(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    private DeviceDataStore deviceDataStore;

    public String getValue(String key) throws DeviceDataStoreException {
        return getDeviceDataStore().getValue(key);
    }

    /**
     * Synchronized so that concurrent first calls create and store a single instance.
     */
    synchronized private DeviceDataStore getDeviceDataStore() {
        if (deviceDataStore == null) {
            deviceDataStore = DeviceDataStore.getInstance(appContext);
        }
        return deviceDataStore;
    }
}
