package com.amazon.firelauncher.config;

import java.util.Objects;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Base class for supporting wrapping and reusing ConfigurationFactory.
 *
 * @param <C> the configuration type this factory will return
 */
abstract class DecoratedConfigurationFactory<C> implements ConfigurationFactory<C>
{

    private final ConfigurationFactory<C> base;

    /**
     * Every call is forwarded to base unchanged unless a subclass overrides it and calls super.
     */
    DecoratedConfigurationFactory(final ConfigurationFactory<C> base)
    {
        this.base = Objects.requireNonNull(base);
    }
    @Override
    public C parseConfiguration(@ConfigurableFeatures.InternalFeatureName final String name, final JSONObject specificConfig)  throws
            ConfigurationException, InterruptedException, TimeoutException
    {
        return base.parseConfiguration(name,specificConfig);
    }
}
