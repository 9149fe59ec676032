package com.amazon.firecard.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Arrays;

/**
 * Helper to determine the availability of system modules on a device.
 */
public enum PhoenixModules {
    /**
     * ADM module
     */
    ADM("com.fireos.sdk.adm", "com.amazon.device.messaging.sdk"),

    /**
     * CSF module.
     * It has no equivalent system library, so where the library check is used it is reported
     * as not enabled.
     */
    CSF("com.fireos.sdk.csf", null),

    /**
     * Retaildemo package
     */
    DEMO_MODE("com.fireos.sdk.retaildemo", "com.fireos.sdk.retaildemo"),

    /**
     * MAP client library
     */
    MAP("com.fireos.sdk.mapclientlib", "com.fireos.sdk.mapclientlib"),

    /**
     * Minerva Library
     */
    MINERVA("com.fireos.sdk.minerva", "com.fireos.sdk.minerva"),

    /**
     * Messaging Library
     */
    ODOT("com.fireos.sdk.messaging", "com.fireos.sdk.messaging"),

    /**
     * UserManager Library
     */
    USER_MANAGER("com.fireos.sdk.amazon_user_manager", "com.fireos.sdk.amazon_user_manager");

    private static final String TAG = FireLog.getTag("PhoenixModules");

    /**
     * The name of the system feature that indicates that the module is running on this device
     */
    private final String featureName;

    /**
     * The name of the system library that indicates that the module is running on this device
     */
    private final String libraryName;

    /**
     * Determines whether the module is enabled on the system at the time of getting the value
     * of isEnabled.
     */
    private volatile Boolean isEnabled;

    /**
     * Whether a test explicitly mocked the enabled state of a feature.
     */
    private volatile Boolean isEnabledOverride;

    /**
     * Creates a new instance of PhoenixModules.
     * @param featureName The system feature
     * @param libraryName The system shared library
     */
    PhoenixModules(String featureName, String libraryName) {
        this.featureName = featureName;
        this.libraryName = libraryName;
    }

    /**
     * Determines if this module exists on the system.
     *
     * @return whether the module exists on the system.
     */
    public boolean isEnabled(Context context) {
        // Once a test sets an override it wins for good, since setEnabledOverride cannot restore
        // null.
        if (isEnabledOverride != null) {
            return isEnabledOverride;
        }
        // Double-checked locking on the volatile field means detection runs once per module per
        // process. Later calls ignore the context.
        if (isEnabled == null) {
            synchronized (this) {
                if (isEnabled == null) {
                    try {
                        PackageManager packageManager = context.getPackageManager();
                        // Above Android R, availability is based on the presence of the system
                        // shared library instead of the system feature.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                            // This branch covers SDK levels above R only; R itself uses the
                            // feature check. CSF passes a null name here and is found only if the
                            // library list contains null.
                            isEnabled = hasSystemSharedLibrary(packageManager, libraryName);
                            if (FireLog.isLoggable(TAG, FireLog.INFO)) {
                                FireLog.i(
                                        TAG, String.format("System library: %s, enabled: %s", libraryName, isEnabled));
                            }
                        } else {
                            isEnabled = packageManager.hasSystemFeature(featureName);
                            if (FireLog.isLoggable(TAG, FireLog.INFO)) {
                                FireLog.i(TAG, String.format("System feature: %s, enabled: %s", featureName, isEnabled));
                            }
                        }
                    } catch (Exception e) {
                        RuntimeUtils.warnOrDie(TAG, "Could not determine availability of " + name(), e);
                        // Any failure, including a null array from getSystemSharedLibraryNames
                        // making Arrays.asList throw, caches false for the process.
                        isEnabled = false;
                    }
                }
            }
        }
        // isEnabled is non-null
        return isEnabled;
    }

    /**
     * Test helper that changes the enabled state for testing.
     * @param enabled The new enabled state.
     */
    public void setEnabledOverride(boolean enabled) {
        // This also hides any value cached by an earlier isEnabled call.
        isEnabledOverride = enabled;
    }

    /**
     * A counterpart of hasSystemFeature, which checks for installed system libraries
     * available on the device.
     *
     * @param packageManager       The PackageManager for the current device
     * @param sharedLibraryToCheck The string library to check for availability
     * @return {@code true} if the library is available, {@code false} if not.
     */
    private boolean hasSystemSharedLibrary(final PackageManager packageManager, final String sharedLibraryToCheck) {
        // A null library array throws here and is handled by the caller's catch.
        return Arrays.asList(packageManager.getSystemSharedLibraryNames())
                .contains(sharedLibraryToCheck);
    }
}
