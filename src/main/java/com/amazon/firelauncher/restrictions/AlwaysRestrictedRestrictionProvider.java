package com.amazon.firelauncher.restrictions;

/**
 * A trivial {@link RestrictionProvider} implementation that always reports such content as being restricted.
 */
public class AlwaysRestrictedRestrictionProvider implements RestrictionProvider {
    @Override
    public void useMockRestrictionsProvider(Boolean shouldUseMockProvider) {
        // No op
    }

    /**
     * Listener calls are ignored because isRestricted() never changes, so there is never anything
     * to notify.
     */
    @Override
    public void registerListener(RestrictionChangeListener restrictionChangeListener) {
        // No op
    }

    @Override
    public void unregisterListener(RestrictionChangeListener restrictionChangeListener) {
        // No op
    }

    @Override
    public boolean isRestricted() {
        return true;
    }

    /**
     * Any two instances compare equal; the class holds no per-instance state.
     */
    @Override
    public boolean equals(final Object obj) {
        return obj instanceof AlwaysRestrictedRestrictionProvider;
    }

    @Override
    public int hashCode() {
        return AlwaysRestrictedRestrictionProvider.class.hashCode();
    }
}
