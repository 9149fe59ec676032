// Stand-in for the account sign-in library (MAP): an authentication that signs a connection with the access
// token of the signed-in account.
package com.amazon.identity.auth.device.api;

import android.content.Context;

import java.net.URLConnection;

public class AuthenticationMethod {
    private final Context context;
    private final AuthenticationType type;

    AuthenticationMethod(final Context context, final AuthenticationType type) {
        this.context = context;
        this.type = type;
    }

    void sign(final URLConnection connection) {
        final String account = MapStandIn.account();
        if (account == null || type != AuthenticationType.OAuth) {
            return;
        }
        final String token = MapStandIn.token(account, TokenKeys.getAccessTokenKeyForPackage(context.getPackageName()));
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
    }
}
