/*
 * Gives DataSource implementations a shared base. Listener registration and the four change
 * notifications go to one DataSourceNotifier, with the source itself passed as the sender, and a
 * filter set is kept under the instance lock. Subclasses supply the storage and call the protected
 * notify methods after they change their data. NULL_DATA_SOURCE is a source that is always empty
 * and already initialised: its mutators do nothing and its item accessors return null instead of
 * throwing.
 */
package com.amazon.firelauncher.templatedatasources;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A convenience implementation of {@link DataSource} that manages
 * a {@link DataSourceNotifier} and provides {@link #tearDown()} implementation
 */
public abstract class BaseDataSource<T> implements DataSource<T> {
    public static final DataSource<LauncherCard> NULL_DATA_SOURCE = new BaseDataSource<LauncherCard>() {
        @Override
        public List<LauncherCard> getItems() {
            return Collections.emptyList();
        }

        @Override
        public void addItem(LauncherCard item) {
            // does nothing
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public LauncherCard getItem(int position) throws IndexOutOfBoundsException {
            // Returns null for any position rather than throwing the declared exception, and
            // removeItem and setItem behave the same way.
            return null;
        }

        @Override
        public boolean isInitialized() {
            // Reports itself as initialised, so it reads as loaded and empty rather than pending.
            return true;
        }

        @Override
        public int peekCount() {
            return 0;
        }

        @Override
        public boolean peekEmpty() {
            return true;
        }

        @Override
        public void refreshItems() {
            // does nothing
        }

        @Override
        public LauncherCard removeItem(int position) throws IndexOutOfBoundsException {
            return null;
        }

        @Override
        public LauncherCard setItem(int position, LauncherCard item) throws IndexOutOfBoundsException {
            return null;
        }

        @Override
        public void tearDown() {
            // does nothing
        }
    };

    private final DataSourceNotifier<T> notifier = new DataSourceNotifier<>();
    private Set<Filterable.Filter<T>> filters;

    @Override
    public void registerListener(final DataSourceListener<T> listener) {
        notifier.registerListener(listener);
    }

    @Override
    public void unregisterListener(final DataSourceListener<T> listener) {
        notifier.unregisterListener(listener);
    }

    @Override
    public int getListenerCount() {
        return notifier.getListenerCount();
    }

    @Override
    public void tearDown() {
        // Only the notifier is torn down; the filter set is left as it was.
        notifier.tearDown();
    }

    @Override
    public Set<Filterable.Filter<T>> getFilters() {
        synchronized (this) {
            return filters;
        }
    }

    @Override
    public boolean setFilters(final Set<Filterable.Filter<T>> filters) {
        synchronized (this) {
            if (!Objects.equals(filters, this.filters)) {
                // Unlike BaseCardRepository, this keeps the caller's set itself, so later changes
                // to that set show through getFilters.
                this.filters = filters;
                return true;
            }
            return false;
        }
    }

    protected void notifyOnReloaded(final List<T> oldData, final List<T> newData) {
        // Passes this source as the sender, so a listener registered on several sources can tell
        // which one changed.
        notifier.notifyReloaded(this, oldData, newData);
    }

    protected void notifyOnAdded(final T item, final int index) {
        notifier.notifyAdded(this, item, index);
    }

    protected void notifyOnUpdated(final T oldItem, final T newItem, final int oldIndex, final int newIndex) {
        notifier.notifyUpdated(this, oldItem, newItem, oldIndex, newIndex);
    }

    protected void notifyOnRemoved(final T item, final int index) {
        notifier.notifyRemoved(this, item, index);
    }
}
