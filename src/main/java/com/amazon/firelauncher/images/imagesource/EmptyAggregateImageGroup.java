/*
 * Shared placeholder that acts as both an empty image group and an empty image source. Populating
 * adds nothing, size is zero, and listener calls are ignored. The instance method casts the raw
 * singleton to any element type, which holds because it never stores or returns a value of that
 * type.
 */
package com.amazon.firelauncher.images.imagesource;

import android.content.Context;

import com.amazon.sics.IFileIdentifier;

import java.util.List;

class EmptyAggregateImageGroup implements AggregateImageGroup {

    public static final EmptyAggregateImageGroup EMPTY = new EmptyAggregateImageGroup();

    @SuppressWarnings("unchecked")
    public static <T> AggregateImageGroup<T> instance() {
        return EMPTY;
    }

    @Override
    public void populateImages(final Context context, final int orientation, final boolean compressTextures, final List atfImages, final List btfImages) { }

    @Override
    public void release() { }

    // ImageSource interface methods

    @Override
    public void registerListener(Listener listener) { }

    @Override
    public void unregisterListener(Listener listener) { }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public AggregateImageGroup acquire(final Object item) {
        return null;
    }

    @Override
    public AggregateImageGroup acquire(final int index) {
        // Always throws, because with a size of zero no index is valid.
        throw new IndexOutOfBoundsException("size: " + 0 + ", index: " + index);
    }
}
