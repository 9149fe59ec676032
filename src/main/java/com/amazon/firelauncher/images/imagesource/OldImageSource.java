package com.amazon.firelauncher.images.imagesource;

import android.util.SparseArray;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * An image source that provides images for items that have just been replaced. This is used to load old images
 * while new images are loading.
 */
class OldImageSource<DataType, GroupType extends  ImageGroup> implements ImageSource<DataType, GroupType> {
    protected final ImageSource<DataType, GroupType> primaryImageSource;
    /**
     * Weak references let stashed items be garbage-collected. This class never owns them.
     */
    private final SparseArray<Reference<DataType>> oldItems = new SparseArray<>();

    OldImageSource(final ImageSource<DataType, GroupType> primaryImageSource) {
        this.primaryImageSource = primaryImageSource;
    }

    @Override
    public GroupType acquire(final int index) {
        Reference<DataType> dataRef = oldItems.get(index);
        // An index that was never stashed, or whose item was collected, passes null to the primary
        // source.
        DataType data = (dataRef == null ? null : dataRef.get());
        return acquire(data);
    }

    @Override
    public GroupType acquire(final DataType data) {
        // The primary image source knows how to access the data, so redirect.
        return primaryImageSource.acquire(data);
    }

    @Override
    public void release() {
        // empty - stashed data is only weakly referenced and not owned by this
    }

    @Override
    public int size() {
        // Reports the primary source's size, not the number of stashed items.
        return primaryImageSource.size();
    }

    /**
     * Register the old data item object for an index.
     */
    void stash(final int index, final DataType data) {
        oldItems.put(index, new WeakReference<>(data));
    }

    @Override
    public void registerListener(final Listener<DataType, GroupType> listener) {
        // Listeners are not supported on this source.
        throw new UnsupportedOperationException();
    }

    @Override
    public void unregisterListener(final Listener<DataType, GroupType> listener) {
        throw new UnsupportedOperationException();
    }
}
