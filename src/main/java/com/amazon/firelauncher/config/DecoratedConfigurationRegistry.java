/*
 * Abstract pass-through wrapper around another ConfigurationRegistry, with every method forwarding
 * unchanged to the wrapped base. Subclasses override only the calls they need to change and call
 * super for the rest.
 */
package com.amazon.firelauncher.config;

import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.TimeoutException;

/**
 * Base class for supporting wrapping and reusing ConfigurationRegistry. Pass through to the decorated registry.
 *
 * @param <C> the configuration type this store will return
 */
abstract class DecoratedConfigurationRegistry<C> implements ConfigurationRegistry<C>

{
    private final ConfigurationRegistry<C> base;
    /**
     * The base must be non-null, because every lookup, listener and lifecycle call is sent to it
     * without further checks.
     */
    DecoratedConfigurationRegistry(final ConfigurationRegistry<C> base)
    {
        this.base = Objects.requireNonNull(base);
    }
    @Override
    public C findByName(@ConfigurableFeatures.InternalFeatureName final String enumName)
            throws ConfigurationException, InterruptedException, TimeoutException
    {
        return base.findByName(enumName);
    }
    @Override
    public Collection<C> getAll() throws ConfigurationException, InterruptedException, TimeoutException
    {
        return base.getAll();
    }
    @Override
    public void init() { base.init(); }
    @Override
    public boolean isInitialized(){ return base.isInitialized(); }
    /**
     * Listeners added here are stored on the base, so a subclass that keeps its own listener set,
     * as RemoteFeatureConfigurations does, has to override add and remove together.
     */
    @Override
    public void addRegistryChangeListener(final RegistryChangeListener listener){base.addRegistryChangeListener(listener);}
    @Override
    public void removeRegistryChangeListener(final RegistryChangeListener listener){base.removeRegistryChangeListener(listener);}
    @Override
    public void tearDown(){base.tearDown();}
}
