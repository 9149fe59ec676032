package com.amazon.firelauncher.images.imagesource;

/**
 * An ImageGroup that provides images for multiple ImageSource items, created using
 * {@link #acquire(int)} or {@link #acquire(Object)}.
 * Refer also to {@link ImageGroup} for details.
 * @param <T> type of object used in acquire() call to the underlying ImageSource.
 */
public interface AggregateImageGroup<T> extends ImageGroup, ImageSource<T,AggregateImageGroup<T>> {

    /** Create a child ImageGroup for item at {@code index}. */
    @Override
    AggregateImageGroup<T> acquire(int index);

    /** Create a child ImageGroup for {@code item}. */
    @Override
    AggregateImageGroup<T> acquire(T item);
}
