/*
 * Allows an item only if every wrapped filter allows it, stopping at the first refusal; with no
 * filters it allows everything. Equality and hashing rest only on the name, which is precomputed
 * from the wrapped filters.
 */
package com.amazon.firelauncher.channels.filters;

import com.amazon.firelauncher.templatedatasources.Filterable;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class CompositeOrFilter<T> implements Filterable.Filter<T> {
    private final List<Filterable.Filter<T>> filters;
    private final String name;
    public CompositeOrFilter(final Filterable.Filter<T>... filters) {
        this.filters = Arrays.asList(filters);
        this.name = Filterable.Filter.Utils.toString(this, filters);
    }

    @Override
    public boolean shouldAllow(final T item) {
        for(Filterable.Filter<T> filter : filters) {
            if(!filter.shouldAllow(item)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CompositeOrFilter<?> that = (CompositeOrFilter<?>) o;
        // Two instances are equal when their names match, so set deduplication depends on the name
        // string reflecting every wrapped filter.
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }
}
