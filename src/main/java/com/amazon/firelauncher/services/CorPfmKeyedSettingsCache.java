package com.amazon.firelauncher.services;

import android.util.Log;

import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.Collections;
import java.util.List;

/**
 * Cache for a settings that key off of COR-PFM.
 *
 * The cached values are read in underneath in two forms, boolean and {@code List<String>}. This
 * class doesn't store the current value, just reads the requested type from the
 * {@link RemoteSettingsAccess} it is based on.
 */
abstract class CorPfmKeyedSettingsCache extends BaseCorPfmSettingsCache {

    /**
     * Constructs a new {@link CorPfmKeyedSettingsCache}.
     *
     * @param remoteSettingsAccess source of the current setting values
     * @param mapCache holds the COR-PFM values
     * @param tag TAG to be provided for log calls
     */
    protected CorPfmKeyedSettingsCache(final RemoteSettingsAccess remoteSettingsAccess, final MapCache mapCache, final String tag) {
        super(remoteSettingsAccess, mapCache, tag);
    }

    /**
     * Fetches the cached boolean value.
     *
     * @param settingPrefix the prefix of the cache to be used
     */
    final protected boolean readBooleanSetting(final String settingPrefix, final boolean defaultValue) {
        // Starts from the caller's default and lets each more specific key override it. A key that
        // is not set keeps the value carried forward, because that value is passed in as the
        // fallback.
        boolean settingValue = defaultValue;
        // Keys run from least to most specific, so the last key that is set wins.
        for (final String prioritizedPrefix : getReversePrioritizedKeys(settingPrefix)) {
            settingValue = remoteSettingsAccess.getBoolean(prioritizedPrefix, settingValue);
        }

        if (FireLog.isLoggable(tag, Log.DEBUG)) {
            FireLog.d(tag, String.format("For setting prefix %s found setting %b", settingPrefix, settingValue));
        }
        return settingValue;
    }

    /**
     * Fetches the cached {@code List<String>} value.
     *
     * @param settingPrefix the prefix of the cache to be used
     */
    final protected List<String> readStringListSetting(final String settingPrefix, final List<String> defaultValue) {
        List<String> settingValue = defaultValue;
        for (final String prioritizedPrefix : getReversePrioritizedKeys(settingPrefix)) {
            settingValue = remoteSettingsAccess.getStringList(prioritizedPrefix, settingValue);
        }

        if (FireLog.isLoggable(tag, Log.DEBUG)) {
            // The list is passed through RuntimeUtils.obscure before logging.
            FireLog.d(tag, String.format("For setting prefix %s found setting %s", settingPrefix, RuntimeUtils.obscure(settingValue)));
        }
        // Callers cannot modify the returned list through this view.
        return Collections.unmodifiableList(settingValue);
    }

    /**
     * Returns least granular to most granular settings keys. Each later key that is set overrides
     * the earlier ones, so general settings can be stored at high keys and overwritten for a specific COR-PFM.
     *
     * @param settingPrefix root of the setting to be read. Example: default_search_string_enforced
     */
    private String[] getReversePrioritizedKeys(final String settingPrefix) {
        // Example: prefix "x", PFM "P" and COR "C" give "x_device_default", "x_P", "x_P_C". PFM
        // comes before COR in the most specific key.
        final CorPfm cp = getCurrentCorPfm();
        return new String[]{
            String.format("%s_%s", settingPrefix, "device_default"),
            String.format("%s_%s", settingPrefix, cp.getPfm()),
            String.format("%s_%s", settingPrefix, String.format("%s_%s", cp.getPfm(), cp.getCor()))};
    }
}
