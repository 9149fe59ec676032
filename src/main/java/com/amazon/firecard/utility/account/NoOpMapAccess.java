/*
 * Implements MapAccess for the case where MapAccessProvider finds PhoenixModules.MAP disabled.
 * Every method returns null at once, either directly or from a FutureAttribute whose get() neither
 * blocks nor throws. No identity library call is made, so every argument, including the activity
 * passed to registerAccountWithUI, is ignored.
 */
package com.amazon.firecard.utility.account;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;

import java.net.HttpCookie;

/**
 * An implementation of {@link MapAccess} backed by non-functional fakes. Used when MAP is not
 * enabled in the current environment.
 */
class NoOpMapAccess implements MapAccess {
    /**
     * One shared instance serves every String-valued method, since its get() holds no state and
     * always returns null.
     */
    private static final FutureAttribute<String> FUTURE_ATTRIBUTE_NULL_STRING =
            new FutureAttribute<String>() {
        @Override
        public String get() {
            return null;
        }
    };

    @Override
    public String getAccount() {
        return null;
    }

    @Override
    public String peekAttribute(@NonNull String directedId, @NonNull String attributeKey) {
        return null;
    }

    @Override
    public FutureAttribute<String> getAttribute(
            @Nullable String directedId,
            @NonNull String attributeKey) {
        return FUTURE_ATTRIBUTE_NULL_STRING;
    }

    @Override
    public FutureAttribute<String> getDeviceData(@NonNull String key) {
        return FUTURE_ATTRIBUTE_NULL_STRING;
    }

    @Override
    public FutureAttribute<String> registerAccountWithUI(@NonNull Activity callingActivity) {
        return FUTURE_ATTRIBUTE_NULL_STRING;
    }

    @Override
    public FutureAttribute<SimpleArrayMap<String, HttpCookie>> getCookies(
            @Nullable String directedId,
            @NonNull String cookieDomain,
            boolean forceRefresh) {
        // The cookie map type differs from String, so this method builds a new FutureAttribute on
        // each call instead of reusing the shared one.
        return new FutureAttribute<SimpleArrayMap<String, HttpCookie>>() {
            @Override
            public SimpleArrayMap<String, HttpCookie> get() {
                // Returns null, whereas FireMapAccess returns an empty map when no cookies exist,
                // so callers need to handle both results.
                return null;
            }
        };
    }

    @Override
    public FutureAttribute<String> getAccessToken(
            @Nullable String directedId,
            boolean forceRefresh,
            long minTTLMillis,
            boolean forceRefreshDMSToken) {
        return FUTURE_ATTRIBUTE_NULL_STRING;
    }
}
