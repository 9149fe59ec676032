/*
 * Reports the parental-controls flag as a restriction and caches it in the inherited isRestricted
 * field. MockableParentalControls wraps two sources, the mock one and the given
 * ParentalControlsRestrictionManager, keeps one of them active and registers the provider's
 * listener only with that one. The listener reaches the provider through a weak reference, so its
 * registration with a long-lived source does not keep the provider reachable. After the provider
 * is collected, callbacks are ignored and finalize removes the listener. Switching sources
 * re-reads the flag and notifies every provider listener.
 */
package com.amazon.firelauncher.restrictions;

import com.amazon.firelauncher.debugsettings.MockParentalControlsRestrictions;
import com.amazon.firelauncher.debugsettings.MockRestrictions;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * A {@link RestrictionProvider} that returns the restriction status reported by ParentalControls.
 */
public class ParentalControlsRestrictionProvider extends BaseRestrictionProvider {

    private final MockableParentalControls parentalControls;

    public ParentalControlsRestrictionProvider(final ParentalControlsRestrictionManager manager) {
        // Picks the mock or real source from the global mock setting; the package-private overload
        // lets the caller choose.
        this(manager, MockRestrictions.areMockRestrictionsEnabled());
    }

    ParentalControlsRestrictionProvider(final ParentalControlsRestrictionManager manager, final boolean isUsingMocks) {
        this.parentalControls = new MockableParentalControls(manager, isUsingMocks, new ParentalControlsRestrictionListener(this));

        Boolean enabled = parentalControls.enabled();
        // An unknown state counts as restricted: null, for example before the manager has read the
        // setting, gives true; FALSE gives false; TRUE gives true.
        isRestricted = !Boolean.FALSE.equals(enabled);
    }

    /**
     * Perform any necessary tearDown of this object prior to deallocation and garbage collection.
     * This ensures that the listener does not remain registered with the active parental
     * controls source after this object is gone.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Unregister the listener from the active parental controls source.
        parentalControls.tearDown();
    }

    @Override
    public void useMockRestrictionsProvider(final Boolean useMocks) {
        parentalControls.setMockEnabled(useMocks, listeners);
    }

    private static class ParentalControlsRestrictionListener implements ParentalControlsRestrictionManager.Listener {
        private final Reference<ParentalControlsRestrictionProvider> restrictionProviderRef;

        private ParentalControlsRestrictionListener(final ParentalControlsRestrictionProvider restrictionProvider) {
            restrictionProviderRef = new WeakReference<>(restrictionProvider);
        }

        @Override
        public void onSettingChange(final boolean isEnabled) {
            // Null once the provider has been collected, in which case the callback does nothing.
            ParentalControlsRestrictionProvider provider = restrictionProviderRef.get();
            if (provider == null) {
                return;
            }
            // A repeat of the current value is dropped, so provider listeners are notified only on
            // a flip.
            if (isEnabled != provider.isRestricted) {
                provider.isRestricted = isEnabled;
                provider.notifyListeners();
            }
        }
    }

    private static class MockableParentalControls {
        /**
         * An interface to abstract the parental controls source and perform
         * any necessary mocking.
         */
        private interface ParentalControls {
            void addListener(ParentalControlsRestrictionManager.Listener listener);
            void removeListener(ParentalControlsRestrictionManager.Listener listener);
            Boolean enabled();
        }

        /**
         * One shared mock source for all providers, delegating to the static
         * MockParentalControlsRestrictions methods.
         */
        private static final ParentalControls MOCK = new ParentalControls() {
            @Override
            public void addListener(final ParentalControlsRestrictionManager.Listener listener) {
                MockParentalControlsRestrictions.addListener(listener);
            }
            @Override
            public void removeListener(final ParentalControlsRestrictionManager.Listener listener) {
                MockParentalControlsRestrictions.removeListener(listener);
            }
            @Override
            public Boolean enabled() {
                return MockParentalControlsRestrictions.getMockRestriction();
            }
        };

        /**
         * The same listener object moves between sources, so removeListener on the old source
         * matches what addListener registered there.
         */
        private final ParentalControlsRestrictionManager.Listener listener;
        private final ParentalControls real;
        private ParentalControls active;

        public MockableParentalControls(final ParentalControlsRestrictionManager manager, final boolean useMocks, final ParentalControlsRestrictionManager.Listener listener) {
            this.listener = listener;
            // The real source delegates each call to the manager passed in.
            real = new ParentalControls() {
                @Override
                public void addListener(final ParentalControlsRestrictionManager.Listener listener) {
                    manager.addListener(listener);
                }
                @Override
                public void removeListener(final ParentalControlsRestrictionManager.Listener listener) {
                    manager.removeListener(listener);
                }
                @Override
                public Boolean enabled() {
                    return manager.isEnabled();
                }
            };
            active = useMocks ? MOCK : real;
            active.addListener(listener);
        }

        public Boolean enabled() {
            return active.enabled();
        }

        public void setMockEnabled(final boolean useMocks, final Set<RestrictionChangeListener> providerListeners) {
            ParentalControls toActivate = useMocks ? MOCK : real;
            // Requesting the already active source re-registers nothing and notifies no one.
            if (toActivate != active) {
                // The listener is removed from the old source before being added to the new one,
                // so it is never registered with both.
                active.removeListener(listener);

                toActivate.addListener(listener);
                active = toActivate;
                // An unknown state from the new source is treated as restricted.
                listener.onSettingChange(!Boolean.FALSE.equals(active.enabled()));
                // Provider listeners are called whether or not the flag changed.
                for (RestrictionChangeListener providerListener : providerListeners) {
                    providerListener.onRestrictionChanged();
                }
            }
        }

        public void tearDown() {
            // Only the currently active source is touched; setMockEnabled has already removed the
            // listener from any earlier source.
            active.removeListener(listener);
        }
    }
}
