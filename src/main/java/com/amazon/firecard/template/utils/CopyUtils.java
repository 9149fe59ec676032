/*
 * Provides static deep-copy helpers built on Copyable.copy() for single objects, lists, maps and
 * maps of lists, each null-safe at both the container and the element level. Lists keep element
 * order and null elements. Maps are rebuilt as LinkedHashMaps keyed by the same key objects, so
 * iteration order follows the source map and only the values are copied.
 */
package com.amazon.firecard.template.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Deep copies of {@link Copyable} objects and their containers. A <code>null</code> input gives a
 * <code>null</code> result.
 */
public final class CopyUtils {

    private CopyUtils() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends Copyable> T copy(T object) {
        // copy() is declared to return Object; the cast assumes each Copyable returns its own
        // type, as TimeItem.copy does.
        return object == null ? null : (T) object.copy();
    }

    public static <T extends Copyable> List<T> copyList(List<? extends T> list) {
        if (list == null) {
            return null;
        }
        final List<T> copy = new ArrayList<>(list.size());
        for (T element : list) {
            copy.add(copy(element));
        }
        return copy;
    }

    public static <K, V extends Copyable> Map<K, V> copyMap(Map<K, ? extends V> map) {
        if (map == null) {
            return null;
        }
        final Map<K, V> copy = new LinkedHashMap<>();
        for (Map.Entry<K, ? extends V> entry : map.entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    public static <K, V extends Copyable> Map<K, List<V>> copyMapOfList(
            Map<K, ? extends List<? extends V>> map) {
        if (map == null) {
            return null;
        }
        final Map<K, List<V>> copy = new LinkedHashMap<>();
        for (Map.Entry<K, ? extends List<? extends V>> entry : map.entrySet()) {
            copy.put(entry.getKey(), CopyUtils.<V>copyList(entry.getValue()));
        }
        return copy;
    }
}
