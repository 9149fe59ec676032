package com.amazon.firelauncher.restrictions;

import com.amazon.firelauncher.debugsettings.MockCorPfmRestrictions;
import com.amazon.firelauncher.services.CorPfmSettingsCache;
import com.amazon.firelauncher.services.TabSuppressionSettingsCache;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * This class monitors {@link TabSuppressionSettingsCache} for changes to CorPFM restriction
 * settings. It then notifies all listeners when the restriction settings change.
 *
 * The monitored cache is shut down through {@code stopReceiving()}, or when a different cache
 * is passed to {@code startReceiving()}.
 */
public class CorPfmRestrictionManager implements CorPfmRestrictor
{

    public static final CorPfmRestrictionManager INSTANCE = new CorPfmRestrictionManager();

    private TabSuppressionSettingsCache settingsCacheInstance;
    private boolean usingMocks = false;
    private Set<Listener> listeners = new CopyOnWriteArraySet<>();

    private CorPfmRestrictionManager()
    {
    }

    public synchronized void startReceiving(final TabSuppressionSettingsCache tabSuppressionSettingsCache)
    {
        // Compared by reference, so passing the cache already being monitored does nothing: no
        // second registration and no extra notification.
        if (settingsCacheInstance != tabSuppressionSettingsCache)
        {
            if (settingsCacheInstance != null)
            {
                // The previous cache is shut down before the new one is adopted.
                settingsCacheInstance.shutdown();
            }
            settingsCacheInstance = tabSuppressionSettingsCache;
            tabSuppressionSettingsCache.registerListener(settingsCacheListener);
            // Listeners are told about the switch because every answer from now on comes from the
            // new cache.
            notifyListeners();
        }
    }

    public synchronized void stopReceiving()
    {
        settingsCacheInstance.unregisterListener(settingsCacheListener);
        settingsCacheInstance.shutdown();
        settingsCacheInstance = null;
    }

    @Override
    public boolean isRestricted(final Restriction restriction)
    {
        // Until a cache is set and initialized, every restriction reports restricted. Mock mode
        // skips the initialization check but still needs a cache.
        final TabSuppressionSettingsCache cache = settingsCacheInstance;
        if (cache == null || !(cache.isInitialized() || usingMocks))
        {
            return true;
        }
        else
        {
            // Both set lookups run while holding the cache's monitor.
            synchronized (cache)
            {
                // Restricted only when the value is unavailable and has no sideload library. For
                // example, "VIDEO" only in the unavailable set gives true, and in both sets gives
                // false. The both-sets case is what hasInternationalAccountRestriction reports.
                return (cache.getUnavailableStores().contains(restriction.restrictionValue()))
                        && !(cache.getHasSideloadLibrary().contains(restriction.restrictionValue()));
            }
        }
    }

    @Override
    public Boolean hasInternationalAccountRestriction(final Restriction restriction)
    {

        final TabSuppressionSettingsCache cache = settingsCacheInstance;
        if (cache == null || !(cache.isInitialized() || usingMocks))
        {
            // Null means the state is not known yet, as opposed to false.
            return null;
        }
        else if (restriction == null)
        {
            // A null restriction counts as not restricted, but only once the cache is ready.
            return false;
        }
        else
        {
            synchronized (cache)
            {
                // True only when the value is in both sets, which isRestricted treats as
                // unrestricted.
                return (cache.getUnavailableStores().contains(restriction.restrictionValue()))
                        && (cache.getHasSideloadLibrary().contains(restriction.restrictionValue()));
            }
        }
    }

    private CorPfmSettingsCache.ChangeListener settingsCacheListener = new CorPfmSettingsCache.ChangeListener()
    {
        @Override
        public void onChanged()
        {
            notifyListeners();
        }
    };

    /**
     * Adds a listener to the manager. If the manager is currently using mocks,
     * it also registers the listener in MockCorPfmRestrictions.
     *
     * @param listener the listener to add
     */
    public void registerListener(final Listener listener)
    {
        // In mock mode the listener also goes to the mock class, so mock changes reach it.
        if (usingMocks)
        {
            MockCorPfmRestrictions.registerRestrictionListener(listener);
        }
        listeners.add(listener);
    }

    /**
     * Removes the provided listener from the manager. If the manager is using mocks,
     * it also unregisters the listener from MockCorPfmRestrictions.
     *
     * @param listener the listener to remove
     */
    public void unregisterListener(final Listener listener)
    {
        if (usingMocks)
        {
            MockCorPfmRestrictions.unregisterRestrictionListener(listener);
        }
        listeners.remove(listener);
    }

    private void notifyListeners()
    {
        for (Listener listener : listeners)
        {
            listener.onRestrictionChanged();
        }
    }

    /**
     * Switches the settings cache and the registered listeners between mock and real
     * restrictions, and notifies the listeners when the setting changes.
     */
    public void setUsingMocks(Boolean usingMock)
    {
        // usingMock must not be null, because comparing it with the primitive field unboxes it.
        // Nothing happens unless the mode actually changes.
        if (usingMocks != usingMock)
        {
            usingMocks = usingMock;
            if (settingsCacheInstance != null)
            {
                settingsCacheInstance.setUsingMocks(usingMock);
            }
            if (usingMocks)
            {
                // All current listeners move over together, so a later toggle can take the same
                // set back out.
                MockCorPfmRestrictions.registerRestrictionListeners(listeners);
            }
            else
            {
                MockCorPfmRestrictions.unregisterRestrictionListeners(listeners);
            }

            notifyListeners();
        }
    }

    public interface Listener
    {
        void onRestrictionChanged();
    }
}
