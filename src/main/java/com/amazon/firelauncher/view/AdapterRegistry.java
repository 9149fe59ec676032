package com.amazon.firelauncher.view;

/**
 * A list of items that tells its registered adapters when the items change.
 *
 * @param <T> the item type
 */
public interface AdapterRegistry<T> {

    /**
     * An adapter told of every change of the items.
     */
    interface SimpleAdapter {
        void notifyDataSetChanged();
    }

    /**
     * @return the number of items.
     */
    int size();

    /**
     * @return the item at {@code index}.
     */
    T get(int index);

    void registerAdapter(SimpleAdapter adapter);

    void unregisterAdapter(SimpleAdapter adapter);
}
