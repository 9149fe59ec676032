/*
 * Filters apps against AppSuppressionSettingsCache and reports itself initialized once that cache
 * is. The constructor registers a change listener that marks this provider initialized and then
 * unregisters itself. It also checks the cache directly in case it was ready before the listener
 * was added. Until then, filter removes every app, so nothing shows before the suppression
 * settings are known.
 */
package com.amazon.firelauncher.appsgrid.manager;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.Initialized;
import com.amazon.firelauncher.appsgrid.model.App;
import com.amazon.firelauncher.services.AppSuppressionSettingsCache;
import com.amazon.firelauncher.services.CorPfmSettingsCache;

import java.util.Collection;
import java.util.Iterator;

/**
 * Provides app filtering based on data in {@link AppSuppressionSettingsCache}.
 */
public class CorPfmSupprProvider extends SuppressionManager.Provider implements Initialized<CorPfmSupprProvider> {
    private static final String TAG = FireLog.getTag(CorPfmSupprProvider.class);
    private final AppSuppressionSettingsCache appSuppressionSetttingsCache;
    private final InitializationHandler<CorPfmSupprProvider> initHandler;

    public CorPfmSupprProvider(AppSuppressionSettingsCache appSuppressionSettingsCache) {
        this.appSuppressionSetttingsCache = appSuppressionSettingsCache;
        // The handler must exist before the listener is registered, because the listener calls
        // setInitialized on it.
        this.initHandler = InitializationHandler.create(this);
        // Set the init flag when app suppression cache is initialized.
        final CorPfmSettingsCache.ChangeListener initListener = new CorPfmSettingsCache.ChangeListener() {
            @Override
            public void onChanged() {
                // onChanged may fire for any settings change; it acts only once the cache reports
                // initialized, and unregistering keeps later changes from reaching it.
                if (appSuppressionSetttingsCache.isInitialized()) {
                    appSuppressionSetttingsCache.unregisterListener(this);
                    initHandler.setInitialized();
                }
            }
        };
        appSuppressionSettingsCache.registerListener(initListener);
        // In case it was already initialized before our listener registered
        if (appSuppressionSettingsCache.isInitialized()) {
            appSuppressionSettingsCache.unregisterListener(initListener);
            initHandler.setInitialized();
        }
    }

    @Override
    public void filter(Collection<App> interestedApps) {
        if (!appSuppressionSetttingsCache.isInitialized()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "App suppression settings cache is not initialized, filtering all apps");
            }
            // Clears the caller's collection in place, giving an empty result rather than an
            // unfiltered one.
            interestedApps.clear();
            return;
        }

        final Iterator<App> iterator = interestedApps.iterator();
        App app;
        // Removal goes through the iterator, so the caller's collection is edited in place and
        // must support removal.
        while (iterator.hasNext()) {
            app = iterator.next();
            if (appSuppressionSetttingsCache.isSuppressed(app)) {
                iterator.remove();
            }
        }
    }

    @Override
    public boolean isInitialized() {
        return initHandler.isInitialized();
    }

    @Override
    public void addInitializationListener(InitializationListener<CorPfmSupprProvider> initializationListener) {
        this.initHandler.addInitializationListener(initializationListener);
    }

    @Override
    public void removeInitializationListener(InitializationListener<CorPfmSupprProvider> initializationListener) {
        this.initHandler.removeInitializationListener(initializationListener);
    }
}
