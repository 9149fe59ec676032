package com.amazon.firelauncher.services;

/**
 * Adds the forced default search string flag to CorPfmSettingsCache.
 */
public interface SearchStringSettingsCache extends CorPfmSettingsCache {
    /**
     * @return whether the default search string is forced
     */
    boolean isDefaultSearchStringForced();
}
