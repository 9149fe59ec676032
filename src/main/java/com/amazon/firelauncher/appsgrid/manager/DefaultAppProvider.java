package com.amazon.firelauncher.appsgrid.manager;

import com.amazon.firelauncher.appsgrid.model.App;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

/**
 * AppProvider which returns the apps provided in the constructor, which can
 * be empty but not null
 */
public class DefaultAppProvider implements AppProvider {
    private final Collection<App> apps;

    public DefaultAppProvider(Collection<App> apps) {
        // The given apps are copied into a new list, so later changes to the caller's collection
        // are not seen; null throws.
        this.apps = new ArrayList<>();
        this.apps.addAll(Objects.requireNonNull(apps));
    }

    @Override
    public Collection<App> getApps() {
        return apps;
    }
}
