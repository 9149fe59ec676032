/*
 * Chains a list of iterables into one sequence, yielding all elements of the first, then the
 * second, and so on. The constructor copies the given list, so later changes to it are not seen,
 * and null gives an empty chain. Each iterator() call takes fresh iterators from every source, so
 * the chain can be walked more than once. Removal through the iterator is not supported.
 */
package com.amazon.firelauncher.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Naive implementation of combined iterable that iterates through the contained iterables in order.
 */
public final class CombinedIterable<T> implements Iterable<T> {
    private final List<Iterable<T>> iterables;

    public CombinedIterable() {
        this(Collections.<Iterable<T>>emptyList());
    }

    public CombinedIterable(final List<Iterable<T>> itrs) {
        iterables = (itrs != null) ? new LinkedList<Iterable<T>>(itrs) : Collections.<Iterable<T>>emptyList();
    }

    @Override
    public Iterator<T> iterator() {
        // Iterators are taken from all sources eagerly when iterator() is called.
        final List<Iterator<T>> itrs = new ArrayList<Iterator<T>>(iterables.size());
        for (final Iterable<T> e : iterables) {
            itrs.add(e.iterator());
        }
        return new CombinedIterator<T>(itrs);
    }

    private static final class CombinedIterator<T> implements Iterator<T> {
        private final List<Iterator<T>> itrs;
        /**
         * The index of the current source iterator. Only next() advances it.
         */
        private int i = 0;

        CombinedIterator(final List<Iterator<T>> itrs) {
            this.itrs = itrs;
        }

        @Override
        public boolean hasNext() {
            // Looking ahead does not move i. For example, sources [[], [1]] report true.
            for (int c = i; c < itrs.size(); c++) {
                if (itrs.get(c).hasNext()) return true;
            }
            return false;
        }

        @Override
        public T next() {
            // Exhausted sources are skipped for good by advancing i. NoSuchElementException is
            // thrown once all of them are used up.
            for (; i < itrs.size(); i++) {
                final Iterator<T> itr = itrs.get(i);
                if (itr.hasNext()) return itr.next();
            }
            throw new NoSuchElementException();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
