/*
 * Small helpers that transform, filter and group collections through caller-supplied function
 * objects, each returning a new collection and leaving the source untouched.
 */
package com.amazon.firelauncher.appsgrid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

    public interface Mapper<E, T> {
        T map(E entry);
    }

    public interface Predicate<T> {
        boolean p(T entry);
    }

    public static <T, E> Collection<T> map(
            final Collection<E> source,
            final Mapper<E, T> mapper
    ) {
        final Collection<T> result = new ArrayList<>();

        // A null source or mapper yields an empty list instead of an exception; filter follows the
        // same rule.
        if (source == null || mapper == null) {
            return result;
        }

        for (final E entry : source) {
            result.add(mapper.map(entry));
        }

        return result;
    }

    public static <T> Collection<T> filter(final Collection<T> source, Predicate<T> predicate) {
        final Collection<T> result = new ArrayList<>();

        if (source == null || predicate == null) {
            return result;
        }

        for (final T entry : source) {
            if (predicate.p(entry)) {
                result.add(entry);
            }
        }

        return result;
    }


    /**
     * Groups entries by the key the mapper returns, keeping source order inside each list, e.g.
     * grouping "ab", "b", "ac" by first letter gives a -> [ab, ac] and b -> [b]; there is no null
     * check, so a null source throws NullPointerException.
     */
    public static <K,E> Map<K,List<E>> collect(final Collection<E> source, final Mapper<E, K> keyMapper) {
        final Map<K, List<E>> result = new HashMap<>();
        for (final E entry : source) {
            final K key = keyMapper.map(entry);
            if (result.get(key) == null) {
                result.put(key, new ArrayList<E>());
            }
            result.get(key).add(entry);
        }

        return result;
    }

}
