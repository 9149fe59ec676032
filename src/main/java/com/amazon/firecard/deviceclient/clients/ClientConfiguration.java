package com.amazon.firecard.deviceclient.clients;

import java.util.Set;

/**
 * Interface to allow provision of this config from different sources.
 */
public interface ClientConfiguration {
    /**
     * Client id
     */
    String clientId();

    /**
     * Client version
     */
    String clientVersion();

    /**
     * Build id
     */
    String buildId();

    /**
     * Targets that this producer supports.
     */
    Set<String> getSupportedTargets();
}
