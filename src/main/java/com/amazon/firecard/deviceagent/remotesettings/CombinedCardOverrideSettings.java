package com.amazon.firecard.deviceagent.remotesettings;

import com.amazon.firecard.cda.contract.remote.config.BlacklistEntry;
import com.amazon.firecard.cda.contract.remote.config.OverrideEntry;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;

import java.util.List;

/**
 * Interface for {@link RemoteSettingsAccess} that allows for reading the remote values, while also
 * allowing for blacklist and card override entries to be added and removed.
 */
public interface CombinedCardOverrideSettings extends RemoteSettingsAccess {
    /**
     * Adds the blacklist entries to be read from this {@link RemoteSettingsAccess}.
     * @param blacklistEntries the blacklist entries to add
     */
    void addBlacklistEntries(final List<BlacklistEntry> blacklistEntries);

    /**
     * Removes the blacklist entries from being read.
     * @param blacklistEntries the blacklist entries to be removed
     */
    void removeBlacklistEntries(final List<BlacklistEntry> blacklistEntries);

    /**
     * Adds the override entries to be read from this {@link RemoteSettingsAccess}. If a provided
     * override also exists within the remote settings, any key + override value pairs not configured
     * within the remote set will be combined with those from the remote settings.
     * @param overrideEntries the overrides
     */
    void addOverrideEntries(final List<OverrideEntry> overrideEntries);

    /**
     * Removes the given override entries.
     * @param overrideEntries the override entries to be removed.
     */
    void removeOverrideEntries(final List<OverrideEntry> overrideEntries);
}
