package com.amazon.firelauncher.config;

/**
 * An "active" configuration object.
 *
 * @param <C> The configuration type of this switch
 */
public interface FeatureConfiguration<C>
{

    /**
     * Returns the current feature.
     *
     * @return The current switch
     * @throws ConfigurationException if the current feature is not available
     */
    C currentConfiguration() throws ConfigurationException;
}
