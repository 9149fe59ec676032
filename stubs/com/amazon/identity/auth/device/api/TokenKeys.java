// Stand-in for the account sign-in library (MAP): names of the tokens it hands out.
package com.amazon.identity.auth.device.api;

public final class TokenKeys {
    public static String getAccessTokenKeyForPackage(final String packageName) {
        return "access_token." + packageName;
    }

    private TokenKeys() {
    }
}
