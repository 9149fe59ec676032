/*
 * Holds the process-wide override cache, which lazily defaults to the no-op cache, and lets it be
 * swapped while keeping the registered change listeners attached.
 */
package com.amazon.firelauncher.weblab;

import com.amazon.firelauncher.weblab.debug.WeblabOverrideCache;

import java.util.Set;

/**
 * Provides WeblabOverrideCache for injection.
 */
public class WeblabOverrideCacheProvider {

    private static WeblabOverrideCache overrideCache;

    private WeblabOverrideCacheProvider() {
    }

    public static WeblabOverrideCache getOverrideCache() {
        if (overrideCache == null) {
            overrideCache = WeblabOverrideCache.NO_OP;
        }
        return overrideCache;
    }

    public static void setOverrideCache(final WeblabOverrideCache cache) {
        // The snapshot is taken first so the same listeners can be re-added after the swap.
        final Set<WeblabOverrideCache.ChangeListener> listeners = getOverrideCache().getListeners();
        for (final WeblabOverrideCache.ChangeListener listener : listeners) {
            getOverrideCache().removeChangeListener(listener);
        }

        // Setting null makes later getOverrideCache calls fall back to NO_OP, so the listeners are
        // moved there.
        overrideCache = cache;

        for (final WeblabOverrideCache.ChangeListener listener : listeners) {
            getOverrideCache().addChangeListener(listener);
        }
    }
}
