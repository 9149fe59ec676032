/*
 * Tracks whether one store-level Restriction is in effect by asking the shared
 * CorPfmRestrictionManager, caching the answer in the inherited isRestricted field and notifying
 * its own listeners only when that answer flips. The constructor matches the manager's mock mode
 * to MockRestrictions, reads the initial state, then subscribes; finalize drops the subscription.
 * Equality and hashing use the Restriction alone, so two providers for the same constant are
 * equal.
 */
package com.amazon.firelauncher.restrictions;

import com.amazon.firelauncher.debugsettings.MockRestrictions;
import com.amazon.firelauncher.restrictions.CorPfmRestrictor.Restriction;

/**
 * Restriction provider backed by {@code CorPfmRestrictionManager}. It registers a listener
 * on the manager and notifies its own listeners whenever the restriction state of its
 * {@code Restriction} changes, removing the need for polling.
 */
public class CorPfmRestrictionProvider extends BaseRestrictionProvider
{

    private CorPfmRestrictionManager manager;

    private Restriction restriction;

    public CorPfmRestrictionProvider(final CorPfmRestrictionManager manager, final Restriction restriction)
    {
        this.manager = manager;
        this.restriction = restriction;

        // Set mock mode before the first read, because the manager reports an uninitialized cache
        // as restricted unless mocks are on.
        manager.setUsingMocks(MockRestrictions.areMockRestrictionsEnabled());
        isRestricted = manager.isRestricted(restriction);
        manager.registerListener(managerListener);
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        manager.unregisterListener(managerListener);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }

        CorPfmRestrictionProvider that = (CorPfmRestrictionProvider) obj;

        return restriction.equals(that.restriction);
    }

    @Override
    public int hashCode()
    {
        return restriction.hashCode();
    }

    private CorPfmRestrictionManager.Listener managerListener = new CorPfmRestrictionManager.Listener()
    {
        @Override
        public void onRestrictionChanged()
        {
            // The manager fires on any cache change, so the value is re-read and compared with the
            // cached one; for example, if VIDEOS stays unrestricted, no notification goes out.
            boolean restriction = manager.isRestricted(CorPfmRestrictionProvider.this.restriction);

            if (isRestricted != restriction)
            {
                isRestricted = restriction;
                notifyListeners();
            }
        }
    };

    @Override
    public void useMockRestrictionsProvider(Boolean enable)
    {
        // This changes the mode of the manager itself, so every provider sharing it sees the
        // switch.
        manager.setUsingMocks(enable);
    }
}
