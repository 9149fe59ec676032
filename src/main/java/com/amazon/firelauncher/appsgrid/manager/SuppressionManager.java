/*
 * Filters a copy of the given apps through each provider in turn. Every provider mutates the same
 * list in place, so it sees what earlier providers removed, and what remains is returned.
 */
package com.amazon.firelauncher.appsgrid.manager;

import com.amazon.firelauncher.appsgrid.model.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class SuppressionManager {
    private final Collection<Provider> providers;

    SuppressionManager(final Provider... providers) {
        this.providers = Arrays.asList(providers);
    }

    Collection<App> filterApps(final Collection<App> apps) {
        // Copying leaves the caller's collection unchanged.
        final ArrayList<App> unsuppressedApps = new ArrayList<>(apps);
        for (final Provider provider : providers) {
            provider.filter(unsuppressedApps);
        }
        return unsuppressedApps;
    }

    public static abstract class Provider {
        public abstract void filter(Collection<App> apps);
    }
}
