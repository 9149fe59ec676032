/*
 * Base for image sources; it keeps a listener set and broadcasts reload, add, remove and update
 * events to it. Removal and update events that carry an old item stash it in an OldImageSource,
 * which is passed to listeners as the source for reading the old entry. nullSource gives a shared
 * empty source, and unpooled returns a wrapper whose release does nothing.
 */
package com.amazon.firelauncher.images.imagesource;

import com.amazon.firecard.utility.ArraySet;

public abstract class BaseImageSource<T, V extends ImageGroup> implements ImageSource<T, V> {

    /**
     * Empty source: size 0, acquiring by index always throws, and acquiring by item returns null.
     */
    private static final ImageSource NULL = new ImageSource() {

        @Override
        public void registerListener(Listener listener) {

        }

        @Override
        public void unregisterListener(Listener listener) {

        }

        @Override
        public int size() {
            return 0;
        }

        @Override
        public ImageGroup acquire(int index) {
            throw new IndexOutOfBoundsException("Tried to acquire index " + index + " when size is 0");
        }

        @Override
        public ImageGroup acquire(Object item) {
            return null;
        }

        @Override
        public void release() {

        }
    };

    /**
     * One raw instance serves every type pair, hence the unchecked cast.
     */
    @SuppressWarnings("unchecked")
    public static <T, R extends ImageGroup> ImageSource<T, R> nullSource() {
        return NULL;
    }

    private ImageSource<T, V> unpooled = new ImageSourceWrapper<T, V>(this) {
        public void release() { /* defeat pooling */ }
    };
    public ImageSource<T, V> unpooled() {
        return this.unpooled;
    }

    private final ArraySet<Listener<T, V>> listeners = new ArraySet<>();
    @Override
    public void registerListener(Listener<T, V> listener) {
        this.listeners.add(listener);
    }

    @Override
    public void unregisterListener(Listener<T, V> listener) {
        this.listeners.remove(listener);
    }


    protected final void notifyReloaded() {
        // Iterates from the end, so a listener that unregisters itself during the callback does
        // not make the loop skip the listeners still to be called.
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            this.listeners.valueAt(i).onReloaded(this);
        }
    }

    protected final void notifyAdded(int index) {
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            this.listeners.valueAt(i).onAdded(this, index);
        }
    }

    protected final void notifyRemoved(int index, T oldItem) {
        // The stash happens before listeners run, so oldSupplier already holds the old item when
        // they query it.
        this.oldSupplier.stash(index, oldItem);
        this.notifyRemoved(index, this.oldSupplier);
    }

    protected final void notifyRemoved(int index, ImageSource<T, V> imageSource) {
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            this.listeners.valueAt(i).onRemoved(this, index, imageSource);
        }
    }

    protected final void notifyUpdated(int fromIndex, int toIndex, T oldItem) {
        this.oldSupplier.stash(fromIndex, oldItem);
        notifyUpdated(fromIndex, toIndex, this.oldSupplier);
    }

    protected final void notifyUpdated(int fromIndex, int toIndex, ImageSource<T, V> imageSource) {
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            this.listeners.valueAt(i).onUpdated(this, fromIndex, toIndex, imageSource);
        }
    }

    private final OldImageSource<T, V> oldSupplier = new OldImageSource<>(this);
}
