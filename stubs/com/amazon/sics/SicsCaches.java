// Stand-in for the SICS image cache library (com.amazon.sics), written from the launcher's calls.
package com.amazon.sics;

import android.os.Looper;

/** Creates caches. */
public final class SicsCaches {
    private SicsCaches() {
    }

    /**
     * Creates a cache for a config made by {@link SicsConfigs.Builder}. Observers are called on
     * the given looper. The cache reports {@link ISicsObserver#onSicsReady()} once its download
     * directory is in place.
     */
    public static ISicsCache createCache(final ISicsConfig config, final Looper looper) throws SicsException {
        if (!(config instanceof SicsConfigs.Config)) {
            throw new SicsException("Config not made by SicsConfigs.Builder: " + config);
        }
        return new SicsCache((SicsConfigs.Config) config, looper != null ? looper : Looper.getMainLooper());
    }
}
