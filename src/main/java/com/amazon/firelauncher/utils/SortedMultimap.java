package com.amazon.firelauncher.utils;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * A naive multimap where a single key can map to multiple values, and those values are sorted automatically as they are inserted
 * -- this means that requests like "get the first five elements" or "find the tail for this object" can be answered quickly.
 *
 * @param <K> Key type
 * @param <V> Value type
 */
public class SortedMultimap<K, V> {
  /**
   * The backing store for this map. Differs from a normal map in that the "NavigableSet" allows us sub-set operations (removal of all from X to Y)
   */
  private final Map<K, NavigableSet<V>> innerMap;

  /**
   * Keep track of the comparator
   */
  private final Comparator<V> comparator;

  /**
   * Default constructor, uses default comparator internally
   */
  public SortedMultimap() {
    this(null, null);
  }

  /**
   * Constructor with custom comparator
   *
   * @param comparator the custom comparator
   */
  public SortedMultimap(final Comparator<V> comparator) {
    this(null, comparator);
  }

  /**
   * Constructor with capacity
   *
   * @param capacity initial capacity for the map -- does not control the set size
   */
  public SortedMultimap(final int capacity) {
    // The int is boxed into the full constructor's Integer, where null means the default HashMap
    // capacity.
    this(capacity, null);
  }

  /**
   * Full constructor
   *
   * @param capacity capacity for "top level" of the hash map (ie how many different keys will be held)
   * @param comparator comparator to define ordering
   */
  public SortedMultimap(final Integer capacity, final Comparator<V> comparator) {
    this.innerMap = (capacity == null) ? new HashMap<K, NavigableSet<V>>() : new HashMap<K, NavigableSet<V>>(capacity);

    // The fallback ordering uses whichever side is Comparable and negates the result when only the
    // right one is. Two non-Comparable values compare as 0, and TreeSet treats them as duplicates,
    // so a key keeps only the first such value.
    this.comparator = (comparator == null) ? new Comparator<V>() {
      @Override
      public int compare(final V lhs, final V rhs) {
        if (lhs instanceof Comparable<?>) {
          return ((Comparable<V>) lhs).compareTo(rhs);
        } else if (rhs instanceof Comparable<?>) {
          return -((Comparable<V>) rhs).compareTo(lhs);
        }

        return 0;
      }
    } : comparator;
  }

  /**
   * Clears the internal hash map
   */
  public void clear() {
    innerMap.clear();
  }

  /**
   * Does this map contain the key in question
   */
  public boolean containsKey(final Object key) {
    return innerMap.containsKey(key);
  }

  /**
   * Is this value contained anywhere in the map? (note: this is a very slow operation)
   */
  public boolean containsValue(final Object object) {
    for (final K key : innerMap.keySet()) {
      final NavigableSet<V> sortedSet = innerMap.get(key);
      if (sortedSet != null && sortedSet.contains(object)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Retrieves the set associated with a key.
   */
  public NavigableSet<V> get(final Object objKey) {
    // Returns the live set, so changes made through it show up in the map. Returns null for an
    // unknown key.
    return innerMap.get(objKey);
  }

  /**
   * Is this map currently empty?
   */
  public boolean isEmpty() {
    return innerMap.isEmpty();
  }

  /**
   * Get the keys for this multimap
   */
  public Set<K> keySet() {
    // Live view: removing a key here removes its whole set from the map.
    return innerMap.keySet();
  }

  /**
   * Insert this value into the sorted set for the key
   *
   * @return the size of the internal sorted set associated with this key
   */
  public int put(final K key, final V value) {
    NavigableSet<V> set = innerMap.get(key);

    if (set == null) {
      // Each set uses the map's comparator for both order and equality. A value that compares 0
      // against one already present is not added.
      set = new TreeSet<>(this.comparator);
    }

    set.add(value);
    innerMap.put(key, set);

    // The size is unchanged from before when the value was a duplicate.
    return set.size();
  }

  /**
   * Remove a single instance of a key/value pair
   *
   * @return true if the key/value pair was found
   */
  public boolean remove(final Object key, final Object value) {
    final NavigableSet<V> set = innerMap.get(key);

    if (set == null) {
      return false;
    }

    // An emptied set stays in the map, so containsKey still reports the key and isEmpty stays
    // false.
    return set.remove(value);
  }

  /**
   * Remove an entire key set from this map and return it to the caller
   */
  public NavigableSet<V> removeAll(final Object key) {
    return innerMap.remove(key);
  }

  /**
   * Count how many elements are contained in the map (note: linear time)
   *
   * @return how many elements are in the map
   */
  public int size() {
    int count = 0;

    for (final NavigableSet<V> set : innerMap.values()) {
      count += (set == null) ? 0 : set.size();
    }

    return count;
  }

  /**
   * What are the backing navigable sets for this map?
   */
  public Collection<NavigableSet<V>> values() {
    // Live view of the backing sets. Sets emptied by remove are included.
    return innerMap.values();
  }
}
