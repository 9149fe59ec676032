package com.amazon.firelauncher.config;

import com.amazon.firecard.utility.ConcurrentCache;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.Initialized;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firecard.utility.weblab.WeblabController;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A memoized registry of feature configurations parsed from remote sources.
 */
public final class RemoteFeatureConfigurations extends DecoratedConfigurationRegistry<FeatureConfiguration<?>>
{
    private static final String TAG = FireLog.getTag(RemoteFeatureConfigurations.class);
    private final ConcurrentCache<String,FeatureConfiguration<?>> cache;
    private final WeblabController weblabController;
    private final ConfigurationRegistry<Weblab> ongoingWeblabs;
    private final Set<RegistryChangeListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * One object serves as both update and initialization listener, so it must be removed from
     * both roles independently.
     */
    private final WeblabListener weblabListener = new WeblabListener();

    boolean isInitialized;

    /**
     * Factory method.
     *
     * @param remoteSettings        The remote source of configuration
     * @param weblabController      The active weblab triggerer
     * @param ongoingWeblabs        The repository of available features
     * @param configurationFactory  The configuration JSON parser
     * @param featureNames          The names of supported features
     * @return The configurations
     */
    public static RemoteFeatureConfigurations create(final RemoteSettingsGroup remoteSettings,
            final WeblabController weblabController, final ConfigurationRegistry<Weblab> ongoingWeblabs,
            final ConfigurationFactory<FeatureConfiguration<?>> configurationFactory,
            @ConfigurableFeatures.InternalFeatureName final String... featureNames)
    {
        // The configuration object is expected under the key "configurations" inside each
        // feature's settings entry.
        final RemoteFeatureConfigurations configurations = new RemoteFeatureConfigurations("configurations",remoteSettings,
                weblabController, ongoingWeblabs, configurationFactory, new ConcurrentCache<String,FeatureConfiguration<?>>(), featureNames);
        // init is called here, so instances made by create are already listening for settings and
        // weblab events.
        configurations.init();
        return configurations;
    }


    /**
     * @param configKey the top-level remote settings key each configuration is nested under
     * @param remoteSettings  the remote settings source
     * @param weblabController  the active weblab triggerer
     * @param ongoingWeblabs the repository of available weblabs
     * @param configurationFactory  the JSON parser
     * @param cache the memoization cache to store parsed configurations for reuse
     * @param names the names of configurable features (to optimize "get all" queries)
     */
   RemoteFeatureConfigurations(final String configKey, final RemoteSettingsGroup remoteSettings,
            final WeblabController weblabController, final ConfigurationRegistry<Weblab> ongoingWeblabs,
            final ConfigurationFactory<FeatureConfiguration<?>> configurationFactory,
            final ConcurrentCache<String, FeatureConfiguration<?>> cache,
            @ConfigurableFeatures.InternalFeatureName final String[] names)
    {
        // The cache given here is the same one the wrapped registry fills, so clearing it below
        // forces the next lookup to parse again with the current treatment.
        super(new RemoteConfigurationRegistry<FeatureConfiguration<?>>(configKey, remoteSettings,
                new RemoteFeatureConfigurationFactory(configurationFactory, weblabController, ongoingWeblabs),
                cache,
                names));

        this.cache = Objects.requireNonNull(cache);
        this.weblabController = Objects.requireNonNull(weblabController);
        this.ongoingWeblabs = (ongoingWeblabs);
    }


    @Override
    public void init()
    {
        super.init();

        // The update listener is always registered. The initialization listener is registered only
        // if the controller is not yet ready, since otherwise that event will not come.
        weblabController.addUpdateListener(weblabListener);

        if(!weblabController.isInitialized())
        {
            weblabController.addInitializationListener(weblabListener);
        }
        isInitialized = true;
    }
    @Override
    public boolean isInitialized()
    {
        // Ready only when remote settings, the weblab controller and the weblab registry are all
        // ready.
        return super.isInitialized() && weblabController.isInitialized() && this.ongoingWeblabs.isInitialized() ;
    }

    @Override
    public void addRegistryChangeListener(final RegistryChangeListener listener)
    {
        // Listeners are kept here, not passed to the wrapped registry, so they are notified only
        // by weblab initialization and updates.
        if (listener != null) { listeners.add(listener); }
    }

    @Override
    public void removeRegistryChangeListener(final RegistryChangeListener listener)
    {
        listeners.remove(listener);
    }
    private void notifyChangeListeners()
    {
        for(RegistryChangeListener listener : listeners)
        {
            try
            {
                listener.onRegistryChanged();
            }
            catch(Exception e)
            {
                // A failing listener is reported rather than stopping notification of the rest.
                RuntimeUtils.warnOrDie(TAG,"Notifying change listener "+listener+" failed",e);
            }
        }

    }

    @Override
    public void tearDown()
    {
        super.tearDown();

        weblabController.removeUpdateListener(weblabListener);
        weblabController.removeInitializationListener(weblabListener);
    }


    private class WeblabListener implements WeblabController.UpdateListener, Initialized.InitializationListener<WeblabController>
    {
        @Override
        public void onInitialized(final WeblabController weblabController)
        {
            // Initialization does not clear the cache: listeners are told that lookups may now
            // succeed.
            notifyChangeListeners();
        }
        @Override
        public void onUpdated(final WeblabController weblabController)
        {
            // An update can change treatments, so parsed configurations are dropped before
            // listeners re-query.
            cache.clear();
            notifyChangeListeners();
        }
    }
}
