/*
 * Switches between a single CardExtraFilter and the allow-all filter, depending on whether a
 * restriction provider reports a restriction. It subscribes to the provider at construction and
 * recomputes on every change. The filter set is replaced, and listeners are notified, only when
 * the new result differs from the current one.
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

public class CardExtrasFilteringStrategy extends BaseFilteringStrategy implements RestrictionChangeListener {
    private final String cardExtra;
    private final Object expectedValue;
    private final RestrictionProvider provider;
    /**
     * Guarded by this object's lock and changed in place, so readers are given copies.
     */
    private final Set<Filterable.Filter<LauncherCard>> filters = new LinkedHashSet<>();

    public CardExtrasFilteringStrategy(final String cardExtra, final Object expectedValue, final RestrictionProvider provider) {
        this.cardExtra = cardExtra;
        this.expectedValue = expectedValue;
        this.provider = provider;
        provider.registerListener(this);
        // The set starts empty, so this first evaluation always differs and triggers a
        // notification.
        evaluateFilters();
    }

    @Override
    public Set<Filterable.Filter<LauncherCard>> getCardFilters(final Context context) {
        synchronized(this) {
            // Copies under the lock, so callers never see a half-replaced set and cannot change
            // the live one.
            return new LinkedHashSet<>(filters);
        }
    }

    @Override
    public void onRestrictionChanged() {
        evaluateFilters();
    }

    private void evaluateFilters() {
        // Example: when restricted with key K and value V this yields {CardExtraFilter(K, V)},
        // otherwise {ALL}. Because CardExtraFilter compares by value, a repeated evaluation with
        // an unchanged restriction compares equal and skips the notification.
        Set<Filterable.Filter<LauncherCard>> newFilters = Collections.<Filterable.Filter<LauncherCard>>singleton(provider.isRestricted() ?
                                                                                           new CardExtraFilter(cardExtra, expectedValue) : BasicCardFilters.ALL);
        synchronized(this) {
            if(!Objects.equals(newFilters, filters)) {
                filters.clear();
                filters.addAll(newFilters);
                super.notifyListeners();
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CardExtrasFilteringStrategy that = (CardExtrasFilteringStrategy) o;
        return Objects.equals(cardExtra, that.cardExtra) &&
               Objects.equals(expectedValue, that.expectedValue) &&
               Objects.equals(provider, that.provider) &&
               Objects.equals(filters, that.filters) &&
               super.equals(that);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cardExtra.hashCode(), cardExtra, expectedValue, provider, filters);
    }
}
