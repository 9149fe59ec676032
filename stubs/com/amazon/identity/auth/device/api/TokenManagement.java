// Stand-in for the account sign-in library (MAP): tokens of the signed-in account, from those a run or a test
// sets through MapStandIn, and its cookies, of which it has none.
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

public class TokenManagement {

    public TokenManagement(final Context context) {
    }

    public MAPFuture<Bundle> getToken(final String directedId, final String tokenKey, final Bundle options,
            final Callback callback) {
        if (!MapStandIn.isSignedIn(directedId)) {
            return MapStandIn.answer(MapStandIn.errorBundle(MapStandIn.ERROR_NO_ACCOUNT,
                    "Account not signed in"), true, callback);
        }
        final String token = MapStandIn.token(directedId, tokenKey);
        if (token == null) {
            return MapStandIn.answer(MapStandIn.errorBundle(MapStandIn.ERROR_NOT_FOUND,
                    "No token " + tokenKey), true, callback);
        }
        return MapStandIn.answer(MapStandIn.valueBundle(token), false, callback);
    }

    public MAPFuture<Bundle> getCookies(final String directedId, final String domain, final Bundle options,
            final Callback callback) {
        if (!MapStandIn.isSignedIn(directedId)) {
            return MapStandIn.answer(MapStandIn.errorBundle(MapStandIn.ERROR_NO_ACCOUNT,
                    "Account not signed in"), true, callback);
        }
        final Bundle result = new Bundle();
        result.putStringArray(MapStandIn.KEY_ALL_COOKIES, new String[0]);
        return MapStandIn.answer(result, false, callback);
    }
}
