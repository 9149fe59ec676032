package com.amazon.firecard.utility;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Helper class for obtaining a PackageManager, for testing and overriding the
 * underlying component.
 *
 * Usage: 
 *   context.getPackageManager();  --> { should not use this }
 *   PackageManagerProvider.getPackageManager(context);  --> { use this }
 */
public class PackageManagerProvider {
    private static PackageManager overrideManager = null;
    private static String TAG = FireLog.getTag(PackageManagerProvider.class);

    /**
     * @return The override PackageManager if set, otherwise the one from the application context.
     */
    public static PackageManager getPackageManager(Context context) {
        // The field is read once, so a concurrent clear cannot turn the value null between check
        // and use.
        PackageManager packageManager = overrideManager;
        if(packageManager == null) {
            // The application context is used whatever context the caller passes.
            packageManager = context.getApplicationContext().getPackageManager();
        }
        // The type name is built only when DEBUG logging is allowed for the tag.
        if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
            FireLog.d(TAG, String.format("Package manager is of type %s", 
                        packageManager.getClass().getSimpleName()));
        }
        return packageManager;
    }

    /**
     * Used for testing.
     * @param manager the PackageManager to return from {@link #getPackageManager(Context)}
     */
    public static void overridePackageManager(PackageManager manager) {
        overrideManager = manager;
    }

    /**
     * Used for testing.
     */
    public static void clearPackageManagerOverride() {
        overrideManager = null;
    }
}
