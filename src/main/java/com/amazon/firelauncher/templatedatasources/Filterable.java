package com.amazon.firelauncher.templatedatasources;

import android.text.TextUtils;

import java.util.Set;

/**
 * Simple, small interface that can be implemented by anything as an extension to allow filters
 * to be applied and queried.
 */
public interface Filterable<T> {

    /**
     * @return the filters defined on this filterable object
     */
    public Set<Filter<T>> getFilters();

    /**
     * Sets the filters for this {@link Filterable} to the specified Set of filters.
     * <p>
     * A {@link Filterable} is allowed to forbid the filters from being set in certain operating modes.
     *
     * @param newFilters the filters to apply
     * @return true if the new filters were actually set, false otherwise
     */
    public boolean setFilters(final Set<Filter<T>> newFilters);

    /**
     * An item passes only if every filter in the set allows it; see FilterUtils.filterApplies.
     */
    public interface Filter<T> {

        /**
         * @param t the item to test
         * @return true if the filter allows the item to pass through and false if it does not allow it
         * to pass through.
         */
        public boolean shouldAllow(T t);

        /**
         * Declared inside an interface, so it is implicitly public and static.
         */
        class Utils {

            public static String toString(Filter filter, Object... extra) {
                // For a filter class MyFilter with extras 3 and "a" this gives "MyFilter(3,a)";
                // with no extras it gives "MyFilter()".
                return filter.getClass().getSimpleName() + "(" + TextUtils.join(",", extra) + ")";
            }

            private Utils() {
            }
        }
    }
}
