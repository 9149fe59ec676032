// Stand-in for the account sign-in library (MAP): the device data store, answering from the values a run or a
// test sets through MapStandIn.
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class DeviceDataStore {
    private static final DeviceDataStore INSTANCE = new DeviceDataStore();

    public static DeviceDataStore getInstance(final Context context) {
        return INSTANCE;
    }

    public String getValue(final String key) throws DeviceDataStoreException {
        final String value = MapStandIn.deviceData(key);
        if (value == null) {
            throw new DeviceDataStoreException("No device data for key " + key);
        }
        return value;
    }
}
