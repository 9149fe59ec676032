// Stand-in for the account sign-in library (MAP): opens a connection signed by the given authentication.
package com.amazon.identity.auth.device.api;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class AuthenticatedURLConnection {

    public static HttpURLConnection openConnection(final URL url, final AuthenticationMethod method) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        method.sign(connection);
        return connection;
    }

    private AuthenticatedURLConnection() {
    }
}
