/*
 * Reports which stores are unavailable and which have a sideload library for the current COR-PFM
 * by reading string-list remote settings through the inherited prioritized key lookup. When mocks
 * are in use, both queries return the mock restriction sets instead; otherwise an uninitialized
 * cache yields empty sets. Lists become unmodifiable sets, so duplicate entries collapse.
 */
package com.amazon.firelauncher.services;

import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.debugsettings.MockCorPfmRestrictions;
import com.amazon.firelauncher.debugsettings.MockRestrictions;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete-implementation of {@link TabSuppressionSettingsCache}.
 *
 * Determines which tabs are unavailable to motivate tab suppression.
 */
public final class DefaultTabSuppressionSettingsCache extends CorPfmKeyedSettingsCache implements TabSuppressionSettingsCache {

    private static final String TAG = FireLog.getTag(DefaultTabSuppressionSettingsCache.class);

    /**
     * Captured once per instance; later changes to the mock flag apply only through setUsingMocks.
     */
    private boolean usingMocks = MockRestrictions.areMockRestrictionsEnabled();

    public DefaultTabSuppressionSettingsCache(final RemoteSettingsAccess remoteSettingsAccess, final MapCache mapCache) {
        super(remoteSettingsAccess, mapCache, TAG);
    }

    @Override
    public Set<String> getUnavailableStores() {
        if (usingMocks) {
            return MockCorPfmRestrictions.getMockRestrictions();
        }
        if (!isInitialized()) {
            return Collections.emptySet();
        }
        // Keys are read as stores_unavailable_device_default, then _<pfm>, then _<pfm>_<cor>, and
        // each key that is set overrides the earlier ones.
        return Collections.unmodifiableSet(new HashSet<>(readStringListSetting("stores_unavailable", Collections.<String>emptyList())));
    }

    @Override
    public Set<String> getHasSideloadLibrary() {
        if (usingMocks) {
            return MockCorPfmRestrictions.getMockSideloadLibraries();
        }
        if (!isInitialized()) {
            return Collections.emptySet();
        }
        return Collections.unmodifiableSet(new HashSet<>(readStringListSetting("has_sideload_library", Collections.<String>emptyList())));
    }

    @Override
    public void setUsingMocks(final boolean mocks) {
        usingMocks = mocks;
    }
}
