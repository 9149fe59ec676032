// Stand-in for the account sign-in library (MAP): a device data key that the store does not hold.
package com.amazon.identity.auth.device.api;

public class DeviceDataStoreException extends Exception {
    public DeviceDataStoreException(final String message) {
        super(message);
    }
}
