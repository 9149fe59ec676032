/*
 * Reports an on/off flag read as a boolean remote setting. It re-reads the setting on every call
 * to enabled(), and returns the fixed default when no settings access was given or the key is
 * absent.
 */
package com.amazon.firelauncher.cardproducer.utils.arcus.settings;

import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firelauncher.cardproducer.utils.Switch;

public final class RemoteSwitch implements Switch {

    private final RemoteSettingsAccess settings;
    private final boolean defaultStatus;
    private final String settingsKey;

    /**
     * Uses the setting key "enable" when no key is given.
     */
    public RemoteSwitch(final RemoteSettingsAccess settings, final boolean defaultStatus) {
        this(settings, "enable", defaultStatus);
    }

    public RemoteSwitch(final RemoteSettingsAccess settings, final String settingsKey, final boolean defaultStatus) {
        this.settings = settings;
        this.defaultStatus = defaultStatus;
        this.settingsKey = settingsKey;
    }

    public boolean enabled() {
        return settings != null ? settings.getBoolean(this.settingsKey, defaultStatus) : defaultStatus;
    }
}
