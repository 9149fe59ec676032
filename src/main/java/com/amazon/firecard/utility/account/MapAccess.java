package com.amazon.firecard.utility.account;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;

import java.net.HttpCookie;
import java.util.concurrent.ExecutionException;

/**
 * Provides convenience methods for accessing MAP/Amazon Identity features.
 *
 * <p>Acquire an instance of this interface using {@link AccountUtils#getMapAccess(Context)}.
 */
public interface MapAccess {
    /**
     * The name of the system service by which MapAccess can be acquired with {@link
     * Context#getSystemService(String)}.
     */
    String SERVICE_NAME = "MapAccess";

    /**
     * @return The account that is signed in on this device.
     */
    String getAccount();

    /**
     * Peeks at the customer attribute value for the specified directed id and attribute key,
     * returning the attribute's default if no value is present.
     *
     * @param directedId The directed id to peek an attribute for.
     * @param attributeKey The attribute key to peek.
     * @return The resultant value or null.
     */
    String peekAttribute(@NonNull String directedId, @NonNull String attributeKey);

    /**
     * Fetches the customer attribute value for the specified account and attribute key,
     * returning the attribute's default if no value is present.
     *
     * @param directedId The directed id to get an attribute for.
     * @param attributeKey The attribute key to get a value for.
     * @return A reference to the value or null.
     */
    FutureAttribute<String> getAttribute(
            @Nullable String directedId,
            @NonNull String attributeKey);

    /**
     * Attempts to get a device data value for the given key.
     *
     * @param key The name of the device data key to get a value for.
     * @return The value or null.
     */
    FutureAttribute<String> getDeviceData(@NonNull String key);

    /**
     * Attempts to register an account with MAP using the sign in UI.
     *
     * @param callingActivity The calling activity.
     * @return The resultant attribute value or null.
     */
    FutureAttribute<String> registerAccountWithUI(@NonNull Activity callingActivity);

    /**
     * Gets cookies for a given directed id and cookie domain.
     *
     * @param directedId The directed id to get cookies for.
     * @param cookieDomain The cookie domain to get.
     * @param forceRefresh True if a forced cookie refresh must be done.
     * @return A map of key-value pairs of (String, HttpCookie).
     */
    FutureAttribute<SimpleArrayMap<String, HttpCookie>> getCookies(
            @Nullable String directedId,
            @NonNull String cookieDomain,
            boolean forceRefresh);

    /**
     * Gets an access token for a given directed id.
     *
     * <p>Pass 0 for the minTtlMills if there is no minimum ttl.
     *
     * @param directedId The directed id.
     * @param forceRefresh Attempt to force a refresh of the OAuth token.
     * @param minTtlMills The minimum acceptable ttl of an access token.
     * @param forceExchange Force a refresh of the DMS token for the OAuth token.
     * @return The access token.
     */
    FutureAttribute<String> getAccessToken(
            @Nullable String directedId,
            boolean forceRefresh,
            long minTtlMills,
            boolean forceExchange);

    /**
     * A reference to a pending attribute value.
     *
     * @param <T> The type of attribute.
     */
    interface FutureAttribute<T> {
        /**
         * The method that gets the result of MAP fetched attributes.
         *
         * @return The attributes value.
         * @throws ExecutionException Thrown when fetching the value fails.
         * @throws InterruptedException Thrown when the call to {@code get()} is interrupted.
         */
        T get() throws ExecutionException, InterruptedException;
    }
}
