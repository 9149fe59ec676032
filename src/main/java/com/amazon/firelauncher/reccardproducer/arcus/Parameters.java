package com.amazon.firelauncher.reccardproducer.arcus;

import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;

/**
 * Parameters Interface
 */
public interface Parameters {
    /**
     * Gets a string from Arcus
     *
     * @param key The key from Arcus
     * @return The string value from Arcus
     */
    String string(String key) throws Exception;

    /**
     * Gets a number from Arcus
     *
     * @param key The key from Arcus
     * @return The number value from Arcus
     */
    Integer number(String key) throws Exception;

    /**
     * The interface puts no rule on what an implementation changes on the manager it is given.
     */
    void decorateManager(RemoteConfigurationManager manager);
}
