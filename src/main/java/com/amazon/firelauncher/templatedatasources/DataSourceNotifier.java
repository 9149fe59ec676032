/*
 * Delivers reload, add, remove and update events from a data source to its registered listeners,
 * always on the Android main thread. Each public notify method checks the current thread: on the
 * main thread it calls its private Internal twin at once, otherwise it posts that call to a
 * main-looper Handler. All paths share the one listener set, which is read only when delivery
 * runs, so a listener registered between a post and its run still receives that event. tearDown
 * empties the set and drops posted events not yet run.
 */
package com.amazon.firelauncher.templatedatasources;

import android.os.Handler;
import android.os.Looper;

import com.amazon.firelauncher.utils.Utils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Handles notifying {@link DataSource.DataSourceListener} objects of events that have occurred
 * on the {@link DataSource} that is using this class.
 */
class DataSourceNotifier<T> {

    /**
     * Copy-on-write, so listeners may register or unregister from inside a callback without a
     * ConcurrentModificationException; each loop walks the snapshot taken when it began. Because
     * it is a set, registering the same listener twice still yields one delivery per event.
     */
    protected Set<DataSource.DataSourceListener<T>> listeners = new CopyOnWriteArraySet<>();
    /**
     * Bound to the main looper whatever thread constructs the notifier, so posted deliveries
     * always run there.
     */
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public DataSourceNotifier() {
    }

    public void notifyReloaded(final DataSource<T> dataSource, final List<T> oldData, final List<T> newData) {
        // A main-thread caller has its listeners run before this returns; any other caller returns
        // at once and its listeners run later, in post order. The other notify methods follow the
        // same rule.
        if(Utils.isMainThread()) {
            notifyReloadedInternal(dataSource, oldData, newData);
        } else {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    notifyReloadedInternal(dataSource, oldData, newData);
                }
            });
        }
    }

    private void notifyReloadedInternal(final DataSource<T> dataSource, final List<T> oldData, final List<T> newData) {
        for (DataSource.DataSourceListener<T> listener : listeners) {
            listener.onReloaded(dataSource, oldData, newData);
        }
    }

    public void notifyAdded(final DataSource<T> dataSource, final T newItem, final int index) {
        if(Utils.isMainThread()) {
            notifyAddedInternal(dataSource, newItem, index);
        } else {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    notifyAddedInternal(dataSource, newItem, index);
                }
            });
        }
    }

    private void notifyAddedInternal(final DataSource<T> dataSource, final T newItem, final int index) {
        for (DataSource.DataSourceListener<T> listener : listeners) {
            listener.onAdded(dataSource, newItem, index);
        }
    }

    public void notifyRemoved(final DataSource<T> dataSource, final T oldItem, final int index) {
        if(Utils.isMainThread()) {
            notifyRemovedInternal(dataSource, oldItem, index);
        } else {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    notifyRemovedInternal(dataSource, oldItem, index);
                }
            });
        }
    }

    private void notifyRemovedInternal(final DataSource<T> dataSource, final T oldItem, final int index) {
        for (DataSource.DataSourceListener<T> listener : listeners) {
            listener.onRemoved(dataSource, oldItem, index);
        }
    }

    public void notifyUpdated(final DataSource<T> dataSource, final T oldItem, final T newItem, final int oldIndex, final int newIndex) {
        if(Utils.isMainThread()) {
            notifyUpdatedInternal(dataSource, oldItem, newItem, oldIndex, newIndex);
        } else {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    notifyUpdatedInternal(dataSource, oldItem, newItem, oldIndex, newIndex);
                }
            });
        }
    }

    private void notifyUpdatedInternal(final DataSource<T> dataSource, final T oldItem, final T newItem, final int oldIndex, final int newIndex) {
        for (DataSource.DataSourceListener<T> listener : listeners) {
            listener.onUpdated(dataSource, oldItem, newItem, oldIndex, newIndex);
        }
    }

    public void registerListener(final DataSource.DataSourceListener<T> listener) {
        listeners.add(listener);
    }

    public void unregisterListener(final DataSource.DataSourceListener<T> listener) {
        listeners.remove(listener);
    }

    /**
     * De-registers all listeners and clears all notifications
     */
    public void tearDown() {
        listeners.clear();
        // A null token removes every pending runnable from this handler, so events posted before
        // teardown are never delivered.
        mainThread.removeCallbacksAndMessages(null);
    }

    int getListenerCount() {
        return listeners.size();
    }
}
