package com.amazon.firelauncher.restrictions;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A Composite Restriction Provider is basically a mediator for a collection of RestrictionProviders. <p>
 * It is important to note that {@link #isRestricted} acts like a logical OR, where if ANY of the sub-providers return
 * true, this provider will also return true. <p>
 */
public class CompositeRestrictionProvider implements RestrictionProvider {
    private Set<RestrictionProvider> providers = new LinkedHashSet<>();

    /**
     * Construct a restriction provider with the collection of providers.
     * @param providers An array of RestrictionProvider whose union you want to monitor.
     */
    public CompositeRestrictionProvider(final RestrictionProvider ... providers) {
        // Providers equal under equals() collapse into one entry. Insertion order is the order
        // isRestricted() checks them in.
        this.providers.addAll(Arrays.asList(providers));
    }

    /**
     * Construct a restriction provider by passing in a set of initial providers to monitor the state of.
     *
     * @param providers A set of RestrictionProviders to group together.
     */
    public CompositeRestrictionProvider(Set<RestrictionProvider> providers) {
        // The given set is used directly, not copied, so later changes to it change what this
        // provider covers.
        this.providers = providers;
    }

    @Override
    public void registerListener(final RestrictionChangeListener restrictionChangeListener) {
        // A listener is registered with every sub-provider and may be called once for each one
        // that changes.
        for (RestrictionProvider provider : providers) {
            provider.registerListener(restrictionChangeListener);
        }
    }

    @Override
    public void unregisterListener(final RestrictionChangeListener restrictionChangeListener) {
        for (RestrictionProvider provider : providers) {
            provider.unregisterListener(restrictionChangeListener);
        }
    }

    @Override
    public boolean isRestricted() {
        boolean restricted = false;
        // Stops at the first restricted provider without querying the rest. An empty set reports
        // false.
        for (RestrictionProvider provider : providers) {
            restricted |= provider.isRestricted();
            if (restricted) {
                return true;
            }
        }
        return restricted; //technically false
    }

    @Override
    public void useMockRestrictionsProvider(final Boolean useMocks) {
        for (RestrictionProvider provider : providers) {
            provider.useMockRestrictionsProvider(useMocks);
        }
    }
}
