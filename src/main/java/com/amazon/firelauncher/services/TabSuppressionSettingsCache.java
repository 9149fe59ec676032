package com.amazon.firelauncher.services;

import java.util.Set;

/**
 * Adds two store sets and a mock switch to CorPfmSettingsCache.
 */
public interface TabSuppressionSettingsCache extends CorPfmSettingsCache {
    /**
     * @return the set of stores that are unavailable
     */
    Set<String> getUnavailableStores();

    Set<String> getHasSideloadLibrary();

    void setUsingMocks(boolean usingMocks);
}
