package com.amazon.firelauncher.templatedatasources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * A data source.  This class may be backed by a variety of data sources.
 */
public interface DataSource<T> extends Filterable<T>, ReadableDataset<T> {
    /**
     * Represents an invalid index.
     */
    public static final int NO_INDEX = -1;

    /**
     * Refreshes the items of the data source.
     */
    void refreshItems();

    /**
     * Returns the number of <b>available</b> items in the data source.  This number is not guaranteed to be
     * what getCount() returns.
     */
    int peekCount();

    /**
     * Returns whether this data source has any elements, without requesting them.
     */
    boolean peekEmpty();

    /**
     * Sets an item at an index.  This may not be supported in all data sources--for example, a fixed/immutable list.
     * @param index  The index.
     * @param item  The item.
     */
    T setItem(int index, T item) throws IndexOutOfBoundsException;

    /**
     * Adds an item to the data source.  This may not be supported in all data sources--for example,
     * a fixed/immutable list.
     *
     * @param item Item to add to the data source.
     */
    void addItem(final T item);

    /**
     * Removes an item from the data source.  This may not be supported in all data sources--for example,
     * a fixed/immutable list.
     *
     * @param index  The index of the item to remove.
     * @return The removed item.
     */
    T removeItem(int index) throws IndexOutOfBoundsException;

    /**
     * Registers a listener with the data source.  This listener will be notified when data is added, removed, or changed
     * inside this data source.
     * @param listener Listener to register.
     */
    void registerListener(@NonNull final DataSourceListener<T> listener);

    /**
     * Unregisters a listener from this data source.  This listener will no longer be notified when this data
     * source mutates.
     *
     * @param listener Listener to unregister.
     */
    void unregisterListener(@NonNull final DataSourceListener<T> listener);

    /**
     * Determines whether the data source has been initialized and can be used as normal.
     */
    boolean isInitialized();

    /**
     * Gets the number of listeners for the data source.
     *
     * @return The number of listeners.
     */
    int getListenerCount();

    /**
     * Tears down a data source.  This method should be called when a data source is no longer needed.
     */
    void tearDown();

    /**
     * An interface for data source listeners.
     */
    public interface DataSourceListener<T> {
        /**
         * Called when the data source adds a new item.
         *
         * @param dataSource Data source.
         * @param newItem New item added.
         * @param newIndex The index of the added item.
         */
        void onAdded(@NonNull final DataSource<T> dataSource, final T newItem, final int newIndex);

        /**
         * Called when the data source removes an item.
         *
         * @param dataSource Data source.
         * @param oldItem Item removed.
         * @param oldIndex The index of the removed item.
         */
        void onRemoved(@NonNull final DataSource<T> dataSource, final T oldItem, final int oldIndex);

        /**
         * Called when the data source modifies an item.
         *
         * @param dataSource Data source.
         * @param oldItem Old item.
         * @param newItem New item.
         * @param oldIndex The index of the changed item.
         * @param newIndex The index where the new item is in the list.
         */
        void onUpdated(@NonNull final DataSource<T> dataSource, final T oldItem, final T newItem, int oldIndex, int newIndex);

        /**
         * Called when the data source reloads its items.
         *
         * @param dataSource Data source.
         * @param oldData  The previous items.
         * @param newData  New data.
         */
        void onReloaded(final @NonNull DataSource<T> dataSource, @Nullable final List<T> oldData, @NonNull final List<T> newData);
    }

    /**
     * A {@link DataSourceListener} implementation that provides default no-op implementations for all callbacks.
     * This simplifies the process of observing specific notifications from a {@link DataSource}.
     */
    abstract class SimpleDataSourceListener<T> implements DataSourceListener<T> {
        /**
         * Empty so that subclasses override only the events they need. A listener that ignores
         * additions cannot track later index shifts itself.
         */
        @Override
        public void onAdded(@NonNull final DataSource<T> dataSource, final T newItem, final int newIndex) {
        }

        /**
         * Ignored by default. Subclasses that keep their own copy of the items must override this
         * and the other callbacks to stay in step.
         */
        @Override
        public void onRemoved(@NonNull final DataSource<T> dataSource, final T oldItem, final int oldIndex) {
        }

        /**
         * Ignored by default. Both indexes refer to the source's list, oldIndex before the change
         * and newIndex after it.
         */
        @Override
        public void onUpdated(@NonNull final DataSource<T> dataSource, final T oldItem, final T newItem, final int oldIndex, final int newIndex) {
        }

        /**
         * Ignored by default. A reload replaces the whole item list, so a subclass tracking items
         * should rebuild from newData here. oldData may be null.
         */
        @Override
        public void onReloaded(@NonNull final DataSource<T> dataSource, @Nullable final List<T> oldData, @NonNull final List<T> newData) {
        }
    }
}
