/*
 * Keeps a set of view hierarchy change listeners for VisibleView subclasses, which call
 * notifyListeners whenever their view changes; the position queries stay abstract.
 */
package com.amazon.firelauncher.images;

import com.amazon.firecard.utility.ArraySet;

/**
 * A helper abstract class for VisibleView's that need to keep Observers.
 */
abstract class ObservableVisibleView implements VisibleView {
    private final ArraySet<ViewHierarchyChangeListener> listeners = new ArraySet<>();

    @Override
    public void registerViewHierarchyChangeListener(final ViewHierarchyChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterViewHierarchyChangeListener(final ViewHierarchyChangeListener listener) {
        listeners.remove(listener);
    }

    protected void notifyListeners() {
        // Walks from the end, so a listener that unregisters itself during its callback does not
        // shift entries not yet visited.
        for(int i = listeners.size() - 1; i >= 0; i--) {
            listeners.valueAt(i).onViewHierarchyChanged(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract int getFirstVisiblePosition();

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract int getLastVisiblePosition();
}
