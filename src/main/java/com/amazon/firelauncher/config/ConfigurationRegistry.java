package com.amazon.firelauncher.config;

import java.util.Collection;
import java.util.concurrent.TimeoutException;

/**
 * Registry interface for parsing and accessing feature configuration.
 *
 * @param <C> The configuration type this registry will return.
 */
public interface ConfigurationRegistry <C>
{
    /**
     * Start providing configurations.
     */
    void init();

    /**
     * @returns true if registry is initialized.
     */
    boolean isInitialized();

    /**
     * Get the collection of all available Configurations.
     */
    Collection<C> getAll() throws ConfigurationException, InterruptedException, TimeoutException;

    /**
     * @param name The name of the configuration (from {@link ConfigurableFeatures}).
     * @return the corresponding Configuration, or null if not found.
     *
     * @throws ConfigurationException
     * @throws InterruptedException
     * @throws TimeoutException
     */
    C findByName(@ConfigurableFeatures.InternalFeatureName String name)
            throws ConfigurationException, InterruptedException, TimeoutException;

    /** Tears down the config registry. */
    void tearDown();

    /** Register a feature configuration change listener. */
    void addRegistryChangeListener(RegistryChangeListener listener);

    /** Deregister a feature configuration change listener. */
    void removeRegistryChangeListener(RegistryChangeListener listener);


    /** A listener for receiving feature configurations. */
    interface RegistryChangeListener
    {
        /**
         * Invoked when a feature configuration has changed.
         */
        void onRegistryChanged();
    }

}
