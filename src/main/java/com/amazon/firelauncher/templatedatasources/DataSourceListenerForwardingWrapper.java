package com.amazon.firelauncher.templatedatasources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * {@link DataSource} wrapper that forwards events from a given DataSource to listeners
 * registered via {@link #registerListener(DataSource.DataSourceListener)} and {@link #unregisterListener(DataSource.DataSourceListener)}.
 * Extend this rather than directly implementing {@link DecoratedDataSource} to ensure the
 * {@link #registerListener(DataSource.DataSourceListener)} and {@link #unregisterListener(DataSource.DataSourceListener)} methods of the base class
 * are overridden.
 * @param <T> the class that the {@link com.amazon.firelauncher.templatedatasources.DataSource} instances will provide.
 */
public class DataSourceListenerForwardingWrapper<T> extends DecoratedDataSource<T> {
    /**
     * Its own notifier, so listeners registered here are never registered on the wrapped source
     * directly.
     */
    private final DataSourceNotifier<T> notifier = new DataSourceNotifier<>();
    /**
     * A single listener, registered on the wrapped source in the constructor and removed in
     * tearDown.
     */
    private final DataSourceListenerForwardingWrapper<T>.ForwardingListener listener = new ForwardingListener();
    @NonNull
    private final DataSource<T> wrappedDataSource;

    /**
     * Constructs a new instance of {@link DataSourceListenerForwardingWrapper} with the specified
     * {@code wrappedDataSource}. Upon construction, this instance will register as a listener for
     * change events fired by {@code wrappedDataSource}.
     * @param wrappedDataSource the {@link DataSource} to which this instance will delegate its implementation
     */
    DataSourceListenerForwardingWrapper(@NonNull final DataSource<T> wrappedDataSource) {
        super(wrappedDataSource);
        this.wrappedDataSource = wrappedDataSource;
        // Events from the wrapped source are forwarded from the moment of construction.
        this.wrappedDataSource.registerListener(this.listener);
    }

    @Override
    public void tearDown() {
        // Does not tear down the wrapped source. Only this wrapper's link to it and its own
        // listeners are dropped.
        this.wrappedDataSource.unregisterListener(this.listener);
        this.notifier.tearDown();
    }

    @Override
    public void registerListener(@NonNull final DataSource.DataSourceListener<T> listener) {
        this.notifier.registerListener(listener);
    }

    @Override
    public void unregisterListener(@NonNull final DataSource.DataSourceListener<T> listener) {
        this.notifier.unregisterListener(listener);
    }

    @Override
    public int getListenerCount() {
        // Counts only listeners registered through this wrapper.
        return this.notifier.getListenerCount();
    }

    protected final class ForwardingListener implements DataSource.DataSourceListener<T> {

        @Override
        public void onReloaded(@NonNull final DataSource<T> dataSource, @Nullable final List<T> oldData, @NonNull final List<T> newData) {
            // The original dataSource argument is passed on, so listeners see the wrapped source
            // as the sender, not this wrapper.
            DataSourceListenerForwardingWrapper.this.notifier.notifyReloaded(dataSource, oldData, newData);
        }

        @Override
        public void onAdded(@NonNull final DataSource<T> dataSource, final T newItem, final int newIndex) {
            DataSourceListenerForwardingWrapper.this.notifier.notifyAdded(dataSource, newItem, newIndex);
        }

        @Override
        public void onRemoved(@NonNull final DataSource<T> dataSource, final T oldItem, final int oldIndex) {
            DataSourceListenerForwardingWrapper.this.notifier.notifyRemoved(dataSource, oldItem, oldIndex);
        }

        @Override
        public void onUpdated(@NonNull final DataSource<T> dataSource, final T oldItem, final T newItem, final int oldIndex, final int newIndex) {
            DataSourceListenerForwardingWrapper.this.notifier.notifyUpdated(dataSource, oldItem, newItem, oldIndex, newIndex);
        }
    }
}
