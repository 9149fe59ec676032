// Stand-in for the account sign-in library (MAP): the device data store. This device holds no device data, so
// every key is refused.
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class DeviceDataStore {
    private static final DeviceDataStore INSTANCE = new DeviceDataStore();

    public static DeviceDataStore getInstance(final Context context) {
        return INSTANCE;
    }

    public String getValue(final String key) throws DeviceDataStoreException {
        throw new DeviceDataStoreException("No device data for key " + key);
    }
}
