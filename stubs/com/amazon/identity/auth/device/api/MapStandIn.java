// Stand-in for the account sign-in library (MAP): the state that the stand-in's classes share. There is no
// account, attribute or token until a run or a test sets one here, and never a device value or cookie.
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class MapStandIn {
    static final String KEY_VALUE = "value_key";
    static final String KEY_ERROR_CODE = "com.amazon.dcp.sso.ErrorCode";
    static final String KEY_ERROR_MESSAGE = "com.amazon.dcp.sso.ErrorMessage";
    static final String KEY_ALL_COOKIES = "com.amazon.identity.auth.device.api.cookiekeys.all";
    static final int ERROR_NO_ACCOUNT = 1;
    static final int ERROR_NOT_FOUND = 2;
    static final int ERROR_UNSUPPORTED = 3;

    private static String account;
    private static final Map<String, String> attributes = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();

    /** Signs the given account in, or signs out with null. */
    public static synchronized void setAccount(final String directedId) {
        account = directedId;
    }

    public static synchronized void setCustomerAttribute(final String directedId, final String key, final String value) {
        attributes.put(directedId + "/" + key, value);
    }

    public static synchronized void setToken(final String directedId, final String tokenKey, final String value) {
        tokens.put(directedId + "/" + tokenKey, value);
    }

    /** Forgets everything set so far. */
    public static synchronized void clear() {
        account = null;
        attributes.clear();
        tokens.clear();
    }

    static synchronized String account() {
        return account;
    }

    static synchronized boolean isSignedIn(final String directedId) {
        return account != null && account.equals(directedId);
    }

    static synchronized String attribute(final String directedId, final String key) {
        return attributes.get(directedId + "/" + key);
    }

    static synchronized String token(final String directedId, final String tokenKey) {
        return tokens.get(directedId + "/" + tokenKey);
    }

    static Bundle valueBundle(final String value) {
        final Bundle bundle = new Bundle();
        bundle.putString(KEY_VALUE, value);
        return bundle;
    }

    static Bundle errorBundle(final int code, final String message) {
        final Bundle bundle = new Bundle();
        bundle.putInt(KEY_ERROR_CODE, code);
        bundle.putString(KEY_ERROR_MESSAGE, message);
        return bundle;
    }

    /** A finished call: tells the callback, if any, and returns the same outcome as a future. */
    static MAPFuture<Bundle> answer(final Bundle result, final boolean failed, final Callback callback) {
        if (callback != null) {
            if (failed) {
                callback.onError(result);
            } else {
                callback.onSuccess(result);
            }
        }
        return new MAPFuture<Bundle>() {
            @Override
            public Bundle get() throws MAPCallbackErrorException {
                if (failed) {
                    throw new MAPCallbackErrorException(result);
                }
                return result;
            }
        };
    }

    private MapStandIn() {
    }
}
