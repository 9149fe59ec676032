/*
 * Fetches the current account's cookies for a fixed host synchronously, blocking on the returned
 * future, and reports the outcome through a CookieCallback.
 */
package com.amazon.firelauncher.services;

import android.util.Log;

import androidx.collection.SimpleArrayMap;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.account.MapAccess;

import java.net.HttpCookie;
import java.util.Objects;

public class CookieFetcher {
    private static final String TAG = FireLog.getTag(CookieFetcher.class);

    /**
     * Callback implemented by classes that fetch cookies
     */
    public interface CookieCallback {
        void onSuccess(SimpleArrayMap<String, HttpCookie> cookies);

        void onError();

        void onNotFound();
    }

    private final MapAccess mapAccess;

    public CookieFetcher(MapAccess mapAccess) {
        Objects.requireNonNull(mapAccess);
        this.mapAccess = mapAccess;
    }

    /**
     * Blocks the calling thread until the cookie future completes. A null or empty map goes to
     * onNotFound and a non-empty one to onSuccess; any exception, including one thrown by
     * onSuccess or onNotFound themselves, ends in onError.
     */
    public void fetchCookies(CookieCallback callback) {
        try {
            SimpleArrayMap<String, HttpCookie> cookies = mapAccess.getCookies(
                mapAccess.getAccount(),
                "www.amazon.com",
                false
            ).get();

            if (cookies == null || cookies.isEmpty()) {
                callback.onNotFound();
            } else {
                callback.onSuccess(cookies);
            }
        } catch (Exception e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                // getAccount is called again here only to log an obscured id; if that lookup also
                // throws, the message is logged without it, and onError still runs.
                try {
                    FireLog.e(TAG, "Error fetching cookies for DirectedId " +
                            RuntimeUtils.obscure(mapAccess.getAccount()), e);
                } catch (Exception lookupError) {
                    FireLog.e(TAG, "Error fetching cookies", e);
                }
            }
            callback.onError();
        }
    }
}
