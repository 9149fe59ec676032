// Stand-in for the account sign-in library (MAP): the customer attribute store, answering from the attributes
// set for the signed-in account.
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

public class CustomerAttributeStore {
    private static final CustomerAttributeStore INSTANCE = new CustomerAttributeStore();

    public static CustomerAttributeStore getInstance(final Context context) {
        return INSTANCE;
    }

    /** The value in a result bundle, or null when the bundle holds none. */
    public static String getValueOrAttributeDefault(final Bundle result) {
        return result == null ? null : result.getString(MapStandIn.KEY_VALUE);
    }

    public Bundle peekAttribute(final String directedId, final String key) {
        if (!MapStandIn.isSignedIn(directedId)) {
            return MapStandIn.errorBundle(MapStandIn.ERROR_NO_ACCOUNT, "Account not signed in");
        }
        return MapStandIn.valueBundle(MapStandIn.attribute(directedId, key));
    }

    public MAPFuture<Bundle> getAttribute(final String directedId, final String key, final Callback callback) {
        if (!MapStandIn.isSignedIn(directedId)) {
            return MapStandIn.answer(MapStandIn.errorBundle(MapStandIn.ERROR_NO_ACCOUNT,
                    "Account not signed in"), true, callback);
        }
        return MapStandIn.answer(MapStandIn.valueBundle(MapStandIn.attribute(directedId, key)), false, callback);
    }
}
