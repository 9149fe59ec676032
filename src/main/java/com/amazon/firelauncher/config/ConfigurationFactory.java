package com.amazon.firelauncher.config;

import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Generic factory interface for parsing feature configuration
 *
 * @param <C> The configuration type this factory will return
 */
public interface ConfigurationFactory<C>
{
    /**
     * @param name                 The type of the feature being produced
     * @param specificConfig       JSON configuration object
     *
     * @returns                    A C configuration object
     *
     * @throws ConfigurationException
     * @throws InterruptedException
     * @throws TimeoutException
     */
    C parseConfiguration(@ConfigurableFeatures.InternalFeatureName String name, JSONObject specificConfig)
            throws ConfigurationException, InterruptedException, TimeoutException;
}
