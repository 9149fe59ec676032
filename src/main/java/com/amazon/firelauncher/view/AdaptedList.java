package com.amazon.firelauncher.view;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A list whose changes are told to the adapters registered on it. Changes made through the
 * {@link List} methods are told at once; {@link #add(int, Object, boolean)} and
 * {@link #remove(int, boolean)} may hold the news back until {@link #notifyChange()}.
 *
 * @param <T> the item type
 */
public class AdaptedList<T> extends AbstractList<T> implements AdapterRegistry<T> {
    private final List<T> items;
    private final List<SimpleAdapter> adapters = new ArrayList<>();

    public AdaptedList(final List<T> items) {
        this.items = items;
    }

    @Override
    public T get(final int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public T set(final int index, final T item) {
        final T old = items.set(index, item);
        notifyChange();
        return old;
    }

    @Override
    public void add(final int index, final T item) {
        add(index, item, true);
    }

    public void add(final int index, final T item, final boolean notify) {
        items.add(index, item);
        if (notify) {
            notifyChange();
        }
    }

    @Override
    public T remove(final int index) {
        return remove(index, true);
    }

    public T remove(final int index, final boolean notify) {
        final T removed = items.remove(index);
        if (notify) {
            notifyChange();
        }
        return removed;
    }

    /**
     * Tells every registered adapter that the items changed.
     */
    public void notifyChange() {
        // A copy, so adapters may register or unregister while being told.
        for (final SimpleAdapter adapter : new ArrayList<>(adapters)) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void registerAdapter(final SimpleAdapter adapter) {
        if (!adapters.contains(adapter)) {
            adapters.add(adapter);
        }
    }

    @Override
    public void unregisterAdapter(final SimpleAdapter adapter) {
        adapters.remove(adapter);
    }
}
