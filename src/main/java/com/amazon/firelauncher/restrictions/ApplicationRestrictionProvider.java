/*
 * Tracks one restriction key, read either from MockApplicationRestrictions or from
 * ApplicationRestrictionManager depending on the mock setting taken at construction. An internal
 * listener is attached to whichever source is active. On each change it rereads the key and
 * notifies this provider's listeners only if the cached value actually flipped, e.g. from false to
 * true.
 */
package com.amazon.firelauncher.restrictions;

import com.amazon.firelauncher.debugsettings.MockRestrictions;

public class ApplicationRestrictionProvider extends BaseRestrictionProvider {
    private Boolean usingMocks;
    private String restrictionString;
    private ApplicationRestrictionManager manager;

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor registers it.
     */
    private ApplicationRestrictionManager.Listener rmListener = () -> {
        boolean newRestriction = isRestrictedFromSource();
        if (isRestricted != newRestriction) {
            isRestricted = newRestriction;
            notifyListeners();
        }
    };

    public ApplicationRestrictionProvider(final ApplicationRestrictionManager manager, final String restrictionString) {
        this.restrictionString = restrictionString;
        this.manager = manager;
        usingMocks = MockRestrictions.areMockRestrictionsEnabled();
        // Registering before the first read means a change that lands between the two still
        // triggers a reread.
        registerInternalListener();
        isRestricted = isRestrictedFromSource();
    }

    private void registerInternalListener() {
        if (usingMocks) {
            MockApplicationRestrictions.registerRestrictionListener(rmListener);
        } else {
            manager.registerRestrictionListener(rmListener);
        }
    }

    private void unregisterInternalListener() {
        if (usingMocks) {
            MockApplicationRestrictions.unregisterRestrictionListener(rmListener);
        } else {
            manager.unregisterRestrictionListener(rmListener);
        }
    }

    private boolean isRestrictedFromSource() {
        if (usingMocks) {
            return MockApplicationRestrictions.getMockRestriction(restrictionString);
        } else if (manager.isReceiving()) {
            return manager.isRestricted(restrictionString);
        } else {
            return false; //allow because receiver not set up yet
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ApplicationRestrictionProvider that = (ApplicationRestrictionProvider) o;

        // Only the key decides equality, so two providers for the same key are equal even with
        // different managers.
        return restrictionString.equals(that.restrictionString);
    }

    @Override
    public int hashCode() {
        return restrictionString.hashCode();
    }

    @Override
    public void useMockRestrictionsProvider(final Boolean useMocks) {
        // Moves the internal listener to the other source, rereads isRestricted from the new
        // source and tells listeners.
        if (useMocks != usingMocks) {
            // Must run before usingMocks changes, since it picks the source to detach from by the
            // current flag.
            unregisterInternalListener();
            usingMocks = useMocks;
            registerInternalListener();
            isRestricted = isRestrictedFromSource();
            // Unlike rmListener, this notifies listeners even when the value read from the new
            // source is unchanged.
            for (RestrictionChangeListener restrictionChangeListener : listeners) {
                restrictionChangeListener.onRestrictionChanged();
            }
        }
    }
}
