/*
 * Holds the device build id, client id, client version and supported target set, validating each
 * in the constructor and throwing IllegalArgumentException for a null or empty value. The getters
 * return the stored references, so the set returned is the caller's own instance.
 */
package com.amazon.firecard.deviceclient.clients;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Set;

/**
 * Simple implementation of {@link com.amazon.firecard.deviceclient.clients.ClientConfiguration}.
 */
public final class SimpleClientConfiguration implements ClientConfiguration {

    private final Set<String> supportedTargets;

    private final String clientId;

    private final String clientVersion;

    private final String buildId;

    public SimpleClientConfiguration(final String deviceBuildId, final String clientId,
            final String clientVersion, final Set<String> supportedTargets) {

        // Checks run in this order, so when several arguments are invalid the build identifier's
        // message is the one thrown.
        this.buildId = checkNotEmpty(deviceBuildId, "Must supply non-empty build identifier");
        this.clientId = checkNotEmpty(clientId, "Must supply non-empty client identifier");
        this.clientVersion = checkNotEmpty(clientVersion,
                "Must supply non-empty client version");
        this.supportedTargets = checkNotEmpty(supportedTargets,
                "Must provide non empty list of supported targets by the client");
    }

    private static String checkNotEmpty(final String s, final String errorMessage) {
        // TextUtils.isEmpty is true for null and for zero length, so a string of only spaces
        // passes.
        if (TextUtils.isEmpty(s)) {
            throw new IllegalArgumentException(errorMessage);
        }
        return s;
    }

    private static <C extends Collection> C checkNotEmpty(final C c,
            final String errorMessage) {
        // Returns the argument typed as C, so the Set assignment in the constructor needs no cast.
        if (c == null || c.isEmpty()) {
            throw new IllegalArgumentException(errorMessage);
        }
        return c;
    }

    @Override
    public String buildId() {
        return buildId;
    }

    @Override
    public String clientId() {
        return clientId;
    }

    @Override
    public String clientVersion() {
        return clientVersion;
    }

    @Override
    public Set<String> getSupportedTargets() {
        return supportedTargets;
    }

}
