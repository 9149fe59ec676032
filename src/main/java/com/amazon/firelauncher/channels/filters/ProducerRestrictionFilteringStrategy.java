/*
 * Switches one card filter on a restriction provider's state: while restricted it holds a
 * ProducerFilter for the given producer, and otherwise BasicCardFilters.ALL. evaluateFilters runs
 * at construction and on each onRestrictionChanged callback. It replaces the filter set and
 * notifies listeners only when the new set differs from the stored one. finalize unregisters from
 * the provider.
 */
package com.amazon.firelauncher.channels.filters;

import android.content.Context;

import com.amazon.firelauncher.restrictions.RestrictionChangeListener;
import com.amazon.firelauncher.restrictions.RestrictionProvider;
import com.amazon.firelauncher.templatedatasources.Filterable;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

public final class ProducerRestrictionFilteringStrategy extends BaseFilteringStrategy implements RestrictionChangeListener {
    private final String producerId;
    private final RestrictionProvider provider;
    private Set<Filterable.Filter<LauncherCard>> filters;

    public ProducerRestrictionFilteringStrategy(final String producerId, final RestrictionProvider provider) {
        // Starts as an empty set, so the first evaluateFilters call always finds a difference,
        // swaps in a singleton and notifies.
        this.filters = new LinkedHashSet<>();
        this.producerId = producerId;
        this.provider = provider;
        evaluateFilters();
        provider.registerListener(this);
    }

    @Override
    public Set<Filterable.Filter<LauncherCard>> getCardFilters(final Context context) {
        return filters;
    }

    @Override
    public void onRestrictionChanged() {
        evaluateFilters();
    }

    private void evaluateFilters() {
        final Set<Filterable.Filter<LauncherCard>> newFilters = Collections.singleton(
                provider.isRestricted() ? new ProducerFilter(producerId)
                    : BasicCardFilters.ALL
        );
        // The comparison goes through ProducerFilter.equals: a fresh ProducerFilter with the same
        // id equals the old one, so repeated restricted callbacks do not notify again.
        if (!Objects.equals(newFilters, filters)) {
            filters = newFilters;
            notifyListeners();
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final ProducerRestrictionFilteringStrategy that = (ProducerRestrictionFilteringStrategy) o;
        // Compares the same fields that hashCode combines, which keeps the two consistent.
        if (!producerId.equals(that.producerId)) return false;
        return provider.equals(that.provider);
    }

    @Override
    public int hashCode() {
        int result = producerId.hashCode();
        result = 31 * result + provider.hashCode();
        return result;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        provider.unregisterListener(this);
    }
}
