/*
 * Returns the same filter set it was given on every getCardFilters call, ignoring the context.
 */
package com.amazon.firelauncher.channels.filters;

import android.content.Context;

import com.amazon.firelauncher.legacy.FilteringStrategy;
import com.amazon.firelauncher.templatedatasources.Filterable;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.Set;

public class UnconditionalFilteringStrategy implements FilteringStrategy {
    private final Set<Filterable.Filter<LauncherCard>> filters;

    public UnconditionalFilteringStrategy(final Set<Filterable.Filter<LauncherCard>> filters) {
        this.filters = filters;
    }

    /**
     * The set is never replaced, so there is no change to report, and listeners are neither stored
     * nor notified.
     */
    @Override
    public void registerListener(final FilterSetChangeListener listener) {
    }

    @Override
    public void unregisterListener(final FilterSetChangeListener listener) {
    }

    @Override
    public Set<Filterable.Filter<LauncherCard>> getCardFilters(final Context context) {
        return filters;
    }
}
