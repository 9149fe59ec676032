/*
 * Returns the MapAccess for an app, preferring one exposed as a system service under
 * MapAccess.SERVICE_NAME on the application context.
 */
package com.amazon.firecard.utility.account;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class AccountUtils {
    @NonNull
    public static MapAccess getMapAccess(@NonNull Context context) {
        Objects.requireNonNull(context);
        context = context.getApplicationContext();
        MapAccess mapAccess = (MapAccess) context.getSystemService(MapAccess.SERVICE_NAME);
        // When no such service exists, falls back to the provider's shared instance.
        return mapAccess != null ? mapAccess : MapAccessProvider.getOrCreateMapAccess(context);
    }

    private AccountUtils() {
    }
}
