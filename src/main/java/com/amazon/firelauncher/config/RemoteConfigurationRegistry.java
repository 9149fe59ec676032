/*
 * Looks up named configurations in a RemoteSettingsGroup, parses the object nested under a fixed
 * key with a ConfigurationFactory, and keeps each result in a ConcurrentCache under its name. init
 * registers a settings listener on the group. When any source reports changed settings, the whole
 * cache is cleared and registry listeners are notified, so the next findByName parses again.
 * getAll runs findByName over the fixed featureNames list, and tearDown removes the settings
 * listener that init added.
 */
package com.amazon.firelauncher.config;

import android.util.Log;

import com.amazon.firecard.remotesettings.RemoteSettingsListener;
import com.amazon.firecard.utility.ConcurrentCache;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * A feature configuration registry that retrieves configuration from a remote configuration source.
 *
 * @param <C> The configuration type this repository will create
 */
final class RemoteConfigurationRegistry<C> implements ConfigurationRegistry<C>
{
    private static final String TAG = FireLog.getTag(RemoteConfigurationRegistry.class);
    private final String configKey;
    private final RemoteSettingsGroup remoteSettings;
    private final ConfigurationFactory<C> configurationFactory;
    private final ConcurrentCache<String,C> cache;
    @ConfigurableFeatures.InternalFeatureName
    private final String[] featureNames;
    /**
     * In a copy-on-write set a listener added twice is kept once, and notification iterates a
     * snapshot, so listeners may remove themselves during a callback.
     */
    private final CopyOnWriteArraySet<RegistryChangeListener> listeners = new CopyOnWriteArraySet<>();
    private final RemoteSettingsListener remoteSettingsListener = new RemoteSettingsListener()
    {
        @Override
        public void onSettingsChanged()
        {
            // Clearing before notifying means a listener that calls findByName from
            // onRegistryChanged gets a fresh parse, not the stale cached value.
            cache.clear();
            notifyChangeListeners();
        }

        @Override
        public void onReady()
        {

        }
    };

    /**
     * @param configKey             the expected object name of the configuration within the settings file
     * @param remoteSettings        the settings source
     * @param configurationFactory  the JSON parser
     * @param featureNames          the feature names (to optimize "get all" queries)
     */
    RemoteConfigurationRegistry(final String configKey, final RemoteSettingsGroup remoteSettings,
            final ConfigurationFactory<C> configurationFactory, @ConfigurableFeatures.InternalFeatureName final String[] featureNames)
    {
        this(configKey, remoteSettings, configurationFactory, new ConcurrentCache<String, C>(), featureNames);
    }
    /**
     * @param configKey             the expected object name of the configuration within the settings file
     * @param remoteSettings        the settings source
     * @param configurationFactory  the JSON parser
     * @param cache                 the cache for parsed configurations
     * @param featureNames          the feature names (to optimize "get all" queries)
     */
    RemoteConfigurationRegistry(final String configKey, final RemoteSettingsGroup remoteSettings,
            final ConfigurationFactory<C> configurationFactory, final ConcurrentCache<String,C> cache,
            @ConfigurableFeatures.InternalFeatureName final String[] featureNames)
    {
        this.configKey = Objects.requireNonNull(configKey);
        this.remoteSettings = Objects.requireNonNull(remoteSettings);
        this.configurationFactory = Objects.requireNonNull(configurationFactory);
        this.cache = Objects.requireNonNull(cache);
        this.featureNames = Objects.requireNonNull(featureNames);
        // This check runs after the null checks, so a null key fails with NullPointerException and
        // an empty one with IllegalArgumentException.
        if(this.configKey.isEmpty()){ throw new IllegalArgumentException("Cannot have empty config key"); }
     }
    @Override
    public void init()
    {
        remoteSettings.addSettingsListener(remoteSettingsListener);
    }

    @Override
    public boolean isInitialized()
    {
        return remoteSettings.isInitialized();
    }

    @Override
    public void addRegistryChangeListener(final RegistryChangeListener listener)
    {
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
                // Any exception from a listener is caught and passed to RuntimeUtils.warnOrDie
                // instead of propagating to the settings source that fired the change.
                RuntimeUtils.warnOrDie(TAG,"Notifying change listener "+listener+" failed",e);
            }
        }

    }

    @Override
    public void tearDown()
    {
        remoteSettings.removeSettingsListener(remoteSettingsListener);
    }

    @Override
    public C findByName(@ConfigurableFeatures.InternalFeatureName final String name)
            throws ConfigurationException, InterruptedException, TimeoutException
    {
        // A null name gives null rather than an exception, so getAll also skips null entries in
        // featureNames.
        if(name == null){ return null; }

        // Only objects carrying the expected config key are parsed.
        final JSONObject root = remoteSettings.getJsonObject(name);
        // getJsonObject may block until every source is ready. A missing root object, or a root
        // without configKey, both end in null rather than an exception.
        if(root != null)
        {
            final JSONObject config = root.optJSONObject(configKey);
            if(config != null)
            {
                try
                {
                    // The Callable parses only this name's nested config and is handed to
                    // getOrCreate, so entries are keyed by feature name and not by configKey.
                    return cache.getOrCreate(name, new Callable<C>()
                    {
                        @Override
                        public C call() throws Exception
                        {
                            return configurationFactory.parseConfiguration(name, config);
                        }
                    });
                }
                catch (ExecutionException e)
                {
                    // ExecutionException wraps what the factory threw: a ConfigurationException is
                    // rethrown as it is, and any other cause becomes a new ConfigurationException
                    // carrying that cause.
                    if(e.getCause() instanceof ConfigurationException)
                        throw (ConfigurationException)e.getCause();
                    throw new ConfigurationException(e.getCause());
                }
                catch (InterruptedException e)
                {
                    if(FireLog.isLoggable(TAG,Log.ERROR))
                        FireLog.e(TAG,"Interrupted fetching "+name,e);

                    // Restore the thread's interrupted status
                    Thread.currentThread().interrupt();
                    // An interrupt during the cache wait gives null with the thread's interrupt
                    // flag restored, while an interrupt inside getJsonObject propagates as
                    // InterruptedException.
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public Collection<C> getAll() throws ConfigurationException, InterruptedException, TimeoutException
    {
        // The result keeps the order of featureNames and leaves out names with no configuration,
        // so it can be shorter than featureNames. A failure on any one name aborts the whole call.
        List<C> cells = new ArrayList<>(featureNames.length);
        for(final String name : featureNames)
        {
            C configuration = findByName(name);
            if (configuration != null)
            {
                cells.add(configuration);
            }
        }

        // The caller gets a read-only view of a list built fresh for each call.
        return Collections.unmodifiableList(cells);
    }
}
