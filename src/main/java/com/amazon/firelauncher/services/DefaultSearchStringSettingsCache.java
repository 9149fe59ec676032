package com.amazon.firelauncher.services;

import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.utility.FireLog;

/**
 * Determines whether the use of the default search string is forced.
 */
public class DefaultSearchStringSettingsCache extends CorPfmKeyedSettingsCache implements SearchStringSettingsCache {

    private static final String TAG = FireLog.getTag(DefaultSearchStringSettingsCache.class);

    public DefaultSearchStringSettingsCache(final RemoteSettingsAccess remoteSettingsAccess, final MapCache mapCache) {
        super(remoteSettingsAccess, mapCache, TAG);
    }

    /**
     * Queries the default_search_string_enforced setting, defaulting to true.
     *
     * @return true if the setting is not initialized or the cached value is not false
     */
    @Override
    public boolean isDefaultSearchStringForced() {
        // Returns true until initialized, and also when no key level sets the flag. Only an
        // explicit false turns enforcement off.
        return (!isInitialized() || Boolean.TRUE.equals(readBooleanSetting("default_search_string_enforced", true)));
    }
}
