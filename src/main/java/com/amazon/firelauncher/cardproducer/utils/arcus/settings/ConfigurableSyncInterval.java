package com.amazon.firelauncher.cardproducer.utils.arcus.settings;

import com.amazon.firecard.remotesettings.RemoteSettingsAccess;

/**
 * Remote-setting based SyncInterval implementation.
 * The values for this maps are read from the following settings:
 *
 * <ul>
 *     <li>sync_period_seconds: sync period.</li>
 * </ul>
 *
 * The given fallback interval is used when no remote settings access is available
 * or the setting has not been fetched.
 */
public final class ConfigurableSyncInterval implements SyncInterval {

    /**
     * May be null, in which case getPeriod always returns the fallback.
     */
    private final RemoteSettingsAccess settings;

    // default sync polling period in seconds.
    private final long fallBackInterval;

    /**
     * Create remote setting based syncInterval with the given fallback polling interval.
     *
     * @param settings remote setting access instance
     * @param fallBackInterval fallback polling interval
     */
    public ConfigurableSyncInterval(final RemoteSettingsAccess settings, final long fallBackInterval) {
        this.settings = settings;
        this.fallBackInterval = fallBackInterval;
    }

    /**
     * @return above remote settings if exists, else use fallback period
     */
    public long getPeriod() {
        // When "sync_period_seconds" is absent, getLong returns fallBackInterval. The value is in
        // seconds, so 3600 means polling once an hour.
        return settings != null ? settings.getLong("sync_period_seconds", fallBackInterval) : fallBackInterval;
    }
}
