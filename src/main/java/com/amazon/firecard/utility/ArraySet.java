package com.amazon.firecard.utility;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A small-footprint {@link java.util.Set} kept in an array list, in insertion order, that can also
 * be read by index with {@link #valueAt(int)}, so callers can walk it without an iterator.
 * Membership uses {@link Object#equals(Object)}; add, remove and contains take linear time.
 *
 * @param <E> the element type
 */
public class ArraySet<E> extends AbstractSet<E> {

    private final ArrayList<E> values;

    public ArraySet() {
        values = new ArrayList<>();
    }

    public ArraySet(final int capacity) {
        values = new ArrayList<>(capacity);
    }

    /**
     * @return the element at {@code index}, in insertion order
     */
    public E valueAt(final int index) {
        return values.get(index);
    }

    @Override
    public boolean add(final E e) {
        if (values.contains(e)) {
            return false;
        }
        return values.add(e);
    }

    @Override
    public boolean remove(final Object o) {
        return values.remove(o);
    }

    @Override
    public boolean contains(final Object o) {
        return values.contains(o);
    }

    @Override
    public void clear() {
        values.clear();
    }

    @Override
    public Iterator<E> iterator() {
        return values.iterator();
    }

    @Override
    public int size() {
        return values.size();
    }
}
