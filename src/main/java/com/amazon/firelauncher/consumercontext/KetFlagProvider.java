/*
 * Answers whether the device data store's ke_device entry reads "TRUE", ignoring case, through one
 * process-wide instance built lazily from the application context. Lookup failures are logged and
 * turned into false, so callers always get a boolean.
 */
package com.amazon.firelauncher.consumercontext;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.identity.auth.device.api.DeviceDataStoreException;

/**
 * A class that provide ke_device bit from DeviceDataStore.
 */

public class KetFlagProvider {
    private static final String TAG = FireLog.getTag(KetFlagProvider.class);

    private static KetFlagProvider instance;
    private final DeviceDataStoreWrapper deviceDataStoreWrapper;

    /**
     * Package-private so a wrapper can be passed in directly instead of through getInstance.
     */
    KetFlagProvider(DeviceDataStoreWrapper deviceDataStoreWrapper) {
        this.deviceDataStoreWrapper = deviceDataStoreWrapper;
    }

    /**
     * The class-level lock makes concurrent first calls create a single instance; the context
     * passed on later calls is ignored.
     */
    public static synchronized KetFlagProvider getInstance(Context context) {
        if (instance == null) {
            instance = new KetFlagProvider(new DeviceDataStoreWrapper(context.getApplicationContext()));
        }

        return instance;
    }

    /**
     * A public method to check if device is a ke device
     *
     * @return true if it is a ke device, false otherwise.
     */
    public boolean isKetDevice() {
        boolean result = false;
        try {
            // equalsIgnoreCase returns false for a null value, so a missing value or any value
            // other than TRUE gives false.
            result = "TRUE".equalsIgnoreCase(deviceDataStoreWrapper.getValue("ke_device"));
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "isKetDevice: " + result);
            }
        } catch (DeviceDataStoreException e) {
            // A message containing the known not-found text is the expected case on devices
            // without the key and is logged at info; any other store error is logged at error.
            // Both paths leave result false.
            if (e.getMessage() != null && e.getMessage().contains("Key ke_device was not found in the device data store. " + "This device does not support "
                                                                       + "ke_device. This error is expected if the device not support ke_device")) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "The device doesn't support ke_device");
                }
            } else {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "DeviceDataStoreException is thrown while querying for the key ke_device", e);
                }
            }
        }
        return result;
    }

}
