/*
 * Passes each ImageSource call, including listener registration and release, to one wrapped source
 * and returns its result unchanged.
 */
package com.amazon.firelauncher.images.imagesource;

/**
 * Simple wrapper around a {@link ImageSource} which redirects all
 * methods invocation to the original source.
 */
public class ImageSourceWrapper<DataType, GroupType extends ImageGroup> implements ImageSource<DataType, GroupType> {

    /**
     * The only state; releasing this wrapper releases the wrapped source itself.
     */
    private final ImageSource<DataType, GroupType> base;

    public ImageSourceWrapper(final ImageSource<DataType, GroupType> base) {
        this.base = base;
    }

    @Override
    public GroupType acquire(final int index) {
        return base.acquire(index);
    }

    @Override
    public GroupType acquire(final DataType dataType) {
        return base.acquire(dataType);
    }

    @Override
    public int size() {
        return base.size();
    }

    @Override
    public void release() {
        base.release();
    }

    @Override
    public void registerListener(final Listener<DataType, GroupType> listener) {
        base.registerListener(listener);
    }

    @Override
    public void unregisterListener(final Listener<DataType, GroupType> listener) {
        base.unregisterListener(listener);
    }
}
