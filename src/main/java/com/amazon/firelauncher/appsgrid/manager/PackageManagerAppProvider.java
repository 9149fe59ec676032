package com.amazon.firelauncher.appsgrid.manager;

import com.amazon.firelauncher.appsgrid.model.App;

import java.util.Collection;
import java.util.Objects;

/**
 * AppProvider implementation which loads data from the PackageManager
 */
public class PackageManagerAppProvider implements AppProvider {
    private final PmFacade pmFacade;

    public PackageManagerAppProvider(PmFacade pmFacade) {
        // A null facade throws here rather than on first use.
        this.pmFacade = Objects.requireNonNull(pmFacade);
    }

    /**
     * Get all apps that are available in the PackageManager
     */
    @Override
    public Collection<App> getApps() {
        // Queries the facade on every call; nothing is cached here.
        return pmFacade.getAllApps();
    }
}
