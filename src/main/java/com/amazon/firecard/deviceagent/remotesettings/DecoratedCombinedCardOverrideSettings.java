/*
 * Wraps a CombinedCardOverrideSettings and passes every call through to it. Reads go through the
 * DecoratedRemoteSettingsAccess superclass, while the four add and remove methods for blacklist
 * and override entries are forwarded here, so both kinds of call reach the same wrapped object.
 */
package com.amazon.firecard.deviceagent.remotesettings;

import com.amazon.firecard.cda.contract.remote.config.BlacklistEntry;
import com.amazon.firecard.cda.contract.remote.config.OverrideEntry;
import com.amazon.firecard.remotesettings.DecoratedRemoteSettingsAccess;

import java.util.List;

public class DecoratedCombinedCardOverrideSettings extends DecoratedRemoteSettingsAccess implements
        CombinedCardOverrideSettings {
    /**
     * Kept under the narrower CombinedCardOverrideSettings type so the four entry methods can be
     * forwarded; the copy held by the superclass is only seen as RemoteSettingsAccess.
     */
    private final CombinedCardOverrideSettings combinedCardOverrideSettings;

    /**
     * The same object goes to super and to the field, so reads and entry changes can never end up
     * at two different delegates.
     */
    public DecoratedCombinedCardOverrideSettings(final CombinedCardOverrideSettings combinedCardOverrideSettings) {
        super(combinedCardOverrideSettings);
        this.combinedCardOverrideSettings = combinedCardOverrideSettings;
    }

    @Override
    public void addBlacklistEntries(final List<BlacklistEntry> blacklistEntries) {
        combinedCardOverrideSettings.addBlacklistEntries(blacklistEntries);
    }

    @Override
    public void removeBlacklistEntries(final List<BlacklistEntry> blacklistEntries) {
        combinedCardOverrideSettings.removeBlacklistEntries(blacklistEntries);
    }

    @Override
    public void addOverrideEntries(final List<OverrideEntry> overrideEntries) {
        combinedCardOverrideSettings.addOverrideEntries(overrideEntries);
    }

    @Override
    public void removeOverrideEntries(final List<OverrideEntry> overrideEntries) {
        combinedCardOverrideSettings.removeOverrideEntries(overrideEntries);
    }
}
