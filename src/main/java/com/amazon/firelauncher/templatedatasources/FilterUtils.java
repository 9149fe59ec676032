package com.amazon.firelauncher.templatedatasources;

import com.amazon.firecard.utility.ArraySet;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Static helpers shared by filterable data sources.
 */
final class FilterUtils {

    /**
     * Applies the filters in the set to the specified data provided, removing any items
     * that do not conform to the filters from the list.
     *
     * @param filters        the set of filters to apply to the data. If null or empty, nothing will
     *                       be done.
     * @param data           the data to apply the filters to i.e. the items that will be retained
     *                       in the list that is returned
     * @param rejectionHandler a {@link RejectionHandler} that will be used to notify the caller
     *                         of all the items and filters that cause the items to be filtered out
     * @param <T>            the type of the items in the data list
     * @return the filtered {@link List}, which is the same instance that was passed (with the
     * items that do not conform to the filters in the provided filters set removed)
     */
    static <T> List<T> applyFilters(Set<Filterable.Filter<T>> filters, List<T> data,
                                    RejectionHandler<T> rejectionHandler) {
        // Use an iterator to ensure that we don't hit concurrent modification errors
        final Iterator<T> iter = data.iterator();
        // Removes items in place through the iterator, so data must support Iterator.remove; an
        // unmodifiable or fixed-size list throws UnsupportedOperationException. With null or empty
        // filters nothing is removed.
        while (iter.hasNext()) {
            final T t = iter.next();
            // The rejection handler is called once per removed item, with the filter that rejected
            // it.
            if (filterApplies(filters, t, rejectionHandler)) {
                iter.remove();
            }
        }

        return data;
    }


    /**
     * Determines if the provided filter applies to the provided item
     *
     * @param filters the filters to apply to the item
     * @param item the data to apply the filter to
     * @param rejectionHandler a {@link RejectionHandler} that will be used to notify the caller
     *                         of the first item and filter that causes the item to be filtered out
     *                         (which means we return true)
     * @param <T> the type of the item
     * @return true if the filter provided will filter the item out, false if the filter explicitly
     * allows the item through
     */
    static <T> boolean filterApplies(Set<Filterable.Filter<T>> filters, T item, RejectionHandler<T> rejectionHandler) {
        // A null or empty set allows every item.
        if (filters != null && filters.size() > 0) {
            // Filters combine with AND, and checking stops at the first rejection. Later filters
            // never see the item, so with an unordered set the reported filter depends on
            // iteration order.
            for (final Filterable.Filter<T> filter : filters) {
                if (!filter.shouldAllow(item)) {
                    if (rejectionHandler != null) {
                        rejectionHandler.onRejected(item, filter);
                    }
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Determines if the provided filter applies to the provided item. This overload iterates the
     * {@link ArraySet} by index.
     *
     * @param filters  the filters to apply to the item
     * @param item     the data to apply the filter to
     * @param rejectionHandler a {@link RejectionHandler} that will be used to notify the caller
     *                         of the first item and filter that causes the item to be filtered out
     *                         (which means we return true)
     * @param <T>      the type of the item
     * @return true if the filter provided will filter the item out, false if the filter explicitly
     * allows the item through
     */
    static <T> boolean filterApplies(ArraySet<Filterable.Filter<T>> filters, T item, RejectionHandler<T> rejectionHandler) {
        if (filters != null && filters.size() > 0) {
            // Same result as the Set overload. The overload is chosen by static type, so an
            // ArraySet held in a Set variable goes to the other method.
            for (int i = 0; i < filters.size(); ++i) {
                final Filterable.Filter<T> currentFilter = filters.valueAt(i);
                if (!currentFilter.shouldAllow(item)) {
                    if (rejectionHandler != null) {
                        rejectionHandler.onRejected(item, currentFilter);
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Holds only static methods and is never instantiated.
     */
    private FilterUtils() {
        // Not supposed to be instantiated
    }

    /**
     * A callback interface for returning upstream to the caller the {@link Filterable.Filter}
     * that was applied to the underlying data when an item of the underlying data was explicitly
     * filtered out (which is indicated by {@link Filterable.Filter#shouldAllow(Object)}
     * returning false).
     */
    interface RejectionHandler<T> {

        /**
         * Called to pass the item that was filtered out along with the filter that was used to
         * determine that it should be filtered.
         *
         * @param item the item that was filtered out; that is to say the tested item that the
         *             provided filter returned false for in
         *             {@link Filterable.Filter#shouldAllow(Object)}
         * @param filter the filter that returned false for item
         */
        void onRejected(T item, Filterable.Filter<T> filter);
    }
}
