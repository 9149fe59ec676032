/*
 * Wraps several filters and allows an item as soon as any one of them allows it. It checks them in
 * the given order and stops at the first that allows; with no filters it allows nothing.
 */
package com.amazon.firelauncher.channels.filters;

import com.amazon.firelauncher.templatedatasources.Filterable;

import java.util.Arrays;
import java.util.List;

public class CompositeAndFilter<T> implements Filterable.Filter<T> {
    private final List<Filterable.Filter<T>> filters;
    private final String name;
    public CompositeAndFilter(final Filterable.Filter<T>... filters) {
        this.filters = Arrays.asList(filters);
        // The name is built once, from the filters passed to the constructor.
        this.name = Filterable.Filter.Utils.toString(this, filters);
    }

    @Override
    public boolean shouldAllow(final T item) {
        for(Filterable.Filter<T> filter : filters) {
            if(filter.shouldAllow(item)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return name;
    }
}
