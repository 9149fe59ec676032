/*
 * Tracks whether one restriction string is restricted, caches the answer in the inherited
 * isRestricted field and tells its listeners when the value flips. Depending on the mock setting,
 * rmListener is registered with MockPackageManagerRestrictions or with the
 * PackageManagerRestrictionManager singleton, and the state is read from the same source.
 * useMockRestrictionsProvider moves the listener between sources, re-reads the state and notifies
 * every listener.
 */
package com.amazon.firelauncher.restrictions;

import com.amazon.firelauncher.debugsettings.MockRestrictions;

/**
 * A {@link BaseRestrictionProvider} that returns the restriction status of a particular package using the
 * {@link PackageManagerRestrictionManager}.
 */
public class PackageManagerRestrictionProvider extends BaseRestrictionProvider {
    private PackageManagerRestrictionManager manager;
    private String restrictionString;
    private Boolean usingMocks = Boolean.FALSE;

    public PackageManagerRestrictionProvider(PackageManagerRestrictionManager manager, String restrictionString) {
        this.manager = manager;
        this.restrictionString = restrictionString;
        // The first registration goes to whichever source the global mock setting selects at
        // construction time.
        this.usingMocks = MockRestrictions.areMockRestrictionsEnabled();
        registerInternalListener();
        isRestricted = isRestrictedFromSource();
    }

    @Override
    public void useMockRestrictionsProvider(final Boolean mock) {
        // The old source is unregistered before usingMocks changes, because
        // unregisterInternalListener picks its source from usingMocks. Reversing the order would
        // remove the listener from the new source instead of the old one.
        if (mock != usingMocks) {
            unregisterInternalListener();
            usingMocks = mock;
            registerInternalListener();
            isRestricted = isRestrictedFromSource();

            // Called even when the re-read value is unchanged, which RestrictionChangeListener
            // allows because it only signals a possible change.
            for (RestrictionChangeListener listener : listeners) {
                listener.onRestrictionChanged();
            }
        }
    }

    private void registerInternalListener() {
        if (usingMocks) {
            MockPackageManagerRestrictions.registerRestrictionListener(rmListener, restrictionString);
        } else {
            PackageManagerRestrictionManager.getInstance().registerRestrictionListener(rmListener, restrictionString);
        }
    }

    private void unregisterInternalListener() {
        if (usingMocks) {
            MockPackageManagerRestrictions.unregisterRestrictionListener(rmListener);
        } else {
            manager.unregisterRestrictionListener(rmListener);
        }
    }

    private boolean isRestrictedFromSource() {
        if (usingMocks) {
            return MockPackageManagerRestrictions.getMockRestriction(restrictionString);
        }

        return manager.isRestricted(restrictionString);
    }

    PackageManagerRestrictionManager.Listener rmListener = new PackageManagerRestrictionManager.Listener() {
        @Override
        public void onRestrictionChanged(String restrictionString) {
            // Calls carrying any other string are ignored. A matching call re-reads the source,
            // and listeners hear only of an actual flip of the cached value.
            if (restrictionString.equals(PackageManagerRestrictionProvider.this.restrictionString)) {
                boolean isRestrictedFromSource = isRestrictedFromSource();
                if (PackageManagerRestrictionProvider.this.isRestricted != isRestrictedFromSource) {
                    PackageManagerRestrictionProvider.this.isRestricted = isRestrictedFromSource;
                    notifyListeners();
                }
            }
        }
    };

    /**
     * Equality and hash rest only on the restriction string, so two providers for the same string
     * are equal whatever their manager or mock state.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PackageManagerRestrictionProvider that = (PackageManagerRestrictionProvider) o;

        return restrictionString.equals(that.restrictionString);

    }

    @Override
    public int hashCode() {
        return restrictionString.hashCode();
    }

    /**
     * {@inheritDoc}
     *
     * <p>
     * Added mild protection against not unregistering the restriction listener from the
     * PackageMangerRestrictionManager which is a static singleton and would keep a reference
     * to a stale listener in the event finalize is called while the listener still exists in
     * the static singleton.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Removes the listener from whichever source usingMocks names when the object is
        // collected.
        unregisterInternalListener();
    }
}
