// Stand-in for the account sign-in library (MAP): makes the authentication for a caller.
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class AuthenticationMethodFactory {
    private final Context context;

    public AuthenticationMethodFactory(final Context context, final String apiSource) {
        this.context = context;
    }

    public AuthenticationMethod newAuthenticationMethod(final AuthenticationType type) {
        return new AuthenticationMethod(context, type);
    }
}
