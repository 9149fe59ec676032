package com.amazon.firecard.utility.account;

import android.content.Context;

import androidx.annotation.NonNull;

import com.amazon.firecard.utility.PhoenixModules;

/**
 * A manager for {@link MapAccess} creation and caching.
 *
 * <p>Use {@link AccountUtils#getMapAccess(Context)} to get a valid {@link MapAccess} with which to
 * perform MAP operations.
 */
public class MapAccessProvider {
    /**
     * A reference to a cached {@link MapAccess} instance.
     */
    private static MapAccess mapAccess;

    /**
     * Synchronously get or create an instance of {@link MapAccess}.
     *
     * @param applicationContext The application {@code Context}.
     * @return A {@link MapAccess} instance, which will be functional if and only if {@link PhoenixModules#MAP}
     *         is enabled on the device.
     */
    @NonNull
    public static synchronized MapAccess getOrCreateMapAccess(
            @NonNull Context applicationContext) {
        // The first call fixes the implementation for the life of the process, so a later change
        // to whether MAP is enabled is not picked up. Synchronization keeps concurrent first calls
        // from building two instances.
        if (mapAccess == null) {
            mapAccess = PhoenixModules.MAP.isEnabled(applicationContext)
                    ? new FireMapAccess(applicationContext)
                    : new NoOpMapAccess();
        }
        return mapAccess;
    }
}
