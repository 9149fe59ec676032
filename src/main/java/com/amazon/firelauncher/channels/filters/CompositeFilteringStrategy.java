/*
 * Combines several strategies into one. Its filter set is the ordered union of theirs, with equal
 * filters kept once, and listener registration is forwarded to each strategy. Strategies added
 * later through addCardFilters join the union, but they do not receive listeners that were
 * registered before they were added.
 */
package com.amazon.firelauncher.channels.filters;

import android.content.Context;

import com.amazon.firelauncher.legacy.FilteringStrategy;
import com.amazon.firelauncher.templatedatasources.Filterable;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class CompositeFilteringStrategy implements FilteringStrategy {
    private final List<FilteringStrategy> composed;
    public CompositeFilteringStrategy(final FilteringStrategy... composed) {
        super();
        Objects.requireNonNull(composed);
        // Copied into a growable list so that addCardFilters can extend it; the array itself must
        // be non-null.
        this.composed = new ArrayList<>(Arrays.asList(composed));
    }

    @Override
    public void registerListener(FilterSetChangeListener listener) {
        for(FilteringStrategy strategy : composed) {
            strategy.registerListener(listener);
        }
    }

    @Override
    public void unregisterListener(FilterSetChangeListener listener) {
        for(FilteringStrategy strategy : composed) {
            strategy.unregisterListener(listener);
        }
    }

    @Override
    public Set<Filterable.Filter<LauncherCard>> getCardFilters(final Context context) {
        // Example: strategies returning {ALL} and {ALL, X} give {ALL, X}, because the linked set
        // drops the second ALL and keeps first-seen order.
        Set<Filterable.Filter<LauncherCard>> collected = new LinkedHashSet<>();
        for(FilteringStrategy strategy : composed) {
            collected.addAll(strategy.getCardFilters(context));
        }
        return collected;
    }

    public void addCardFilters(FilteringStrategy... composed) {
        Objects.requireNonNull(composed);
        this.composed.addAll(Arrays.asList(composed));
    }
}
