/*
 * Wraps another image source and hands out one long-lived group per index that keeps its own copy
 * of the two image lists the wrapped group produced. A cached group asks the wrapped source for a
 * fresh group only when its copy is stale, then releases that group at once. Any change notice
 * from the wrapped source, a configuration change, or a memory trim at moderate level or higher
 * marks every cached group stale. Change notices are then passed on to this source's listeners
 * unchanged.
 */
package com.amazon.firelauncher.images.imagesource;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.util.SparseArray;

import com.amazon.sics.IFileIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An {@link ImageSource} implementation that caches all groups provided by another image source.
 */
public final class CachedImageSourceWrapper<T> extends BaseImageSource<T, ImageGroup> implements ComponentCallbacks2 {

    private final ImageSource<T, ImageGroup> wrapped;
    /**
     * Keyed by index. Entries are only ever added, so asking for the same index returns the same
     * object each time.
     */
    private final SparseArray<CachedImageGroup> caches = new SparseArray<>();
    private final String description;

    /**
     * Each callback invalidates before it notifies, so a listener that repopulates in response
     * reads fresh data rather than the old cached lists.
     */
    private final Listener<T, ImageGroup> forwardingListener = new Listener<T, ImageGroup>() {
        @Override
        public void onReloaded(final ImageSource imageSource) {
            invalidate();
            notifyReloaded();
        }

        @Override
        public void onAdded(final ImageSource imageSource, final int index) {
            invalidate();
            notifyAdded(index);
        }

        @Override
        public void onRemoved(final ImageSource<T, ImageGroup> imageSource, final int index, final ImageSource<T, ImageGroup> oldImageSource) {
            invalidate();
            notifyRemoved(index, oldImageSource);
        }

        @Override
        public void onUpdated(final ImageSource<T, ImageGroup> imageSource, final int oldIndex, final int newIndex, final ImageSource<T, ImageGroup> oldImageSource) {
            invalidate();
            notifyUpdated(oldIndex, newIndex, oldImageSource);
        }
    };

    /**
     * Wraps the given image source with an image source that caches all image groups provided by
     * the wrapped datasource.
     *
     * @param wrapped The image source to wrap.
     * @param <T>     The data type used by the image source groups.
     *
     * @return An image source that caches all image groups.
     */
    public static <T> CachedImageSourceWrapper<T> wrap(final ImageSource<T, ImageGroup> wrapped) {
        // The listener is registered in init, after construction has finished, so the wrapped
        // source never holds a half-built wrapper.
        CachedImageSourceWrapper<T> wrapper = new CachedImageSourceWrapper<>(wrapped);
        wrapper.init();
        return wrapper;
    }

    private CachedImageSourceWrapper(final ImageSource<T, ImageGroup> wrapped) {
        Objects.requireNonNull(wrapped);
        this.wrapped = wrapped;
        this.description = CachedImageSourceWrapper.class.getSimpleName() + " (" + wrapped + ")";
    }

    private void init() {
        this.wrapped.registerListener(forwardingListener);
    }

    /**
     * Groups are marked stale rather than removed, so groups that callers still hold stay usable
     * and refill on their next populate.
     */
    private void invalidate() {
        for (int i = 0; i < caches.size(); i++) {
            caches.valueAt(i).invalidate();
        }
    }

    @Override
    public ImageGroup acquire(final int index) {
        // The wrapped source is not called and the index is not range-checked here. For example,
        // two calls to acquire(3) return the same object, which is filled lazily in
        // populateImages.
        CachedImageGroup cache = caches.get(index, null);
        if (cache == null) {
            cache = new CachedImageGroup(index);
            caches.put(index, cache);
        }
        return cache;
    }

    private ImageGroup acquireSourceGroup(final int index) {
        return wrapped.acquire(index);
    }

    @Override
    public ImageGroup acquire(final T data) {
        return wrapped.acquire(data);
    }

    @Override
    public void release() {
        this.wrapped.release();
    }

    @Override
    public int size() {
        return wrapped.size();
    }

    @Override
    public String toString() {
        return this.description;
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        invalidate();
    }

    @Override
    public void onLowMemory() {
        // Low memory is treated as the strongest trim level, so it clears the caches through the
        // same path as a trim.
        onTrimMemory(TRIM_MEMORY_COMPLETE);
    }

    @Override
    public void onTrimMemory(final int i) {
        // TRIM_MEMORY_MODERATE and the levels above it clear the caches. Lower levels such as
        // TRIM_MEMORY_UI_HIDDEN keep them.
        if (i >= TRIM_MEMORY_MODERATE) {
            invalidate();
        }
    }

    private class CachedImageGroup implements ImageGroup {
        private final List<IFileIdentifier> atfImagesCache = new ArrayList<>();
        private final List<IFileIdentifier> btfImagesCache = new ArrayList<>();
        private final int index;
        /**
         * Starts false, so the first populate always fetches from the wrapped source.
         */
        private boolean clean;


        public CachedImageGroup(final int index) {
            this.index = index;
        }

        void invalidate() {
            this.atfImagesCache.clear();
            this.btfImagesCache.clear();
            clean = false;
        }

        @Override
        public void populateImages(final Context context, final int orientation, final boolean compressTextures, final List<? super IFileIdentifier> atfImages, final List<? super IFileIdentifier> btfImages) {
            if (!clean) {
                atfImagesCache.clear();
                btfImagesCache.clear();
                // The wrapped group is needed only to fill the local lists, so it is released
                // right after.
                ImageGroup sourceGroup = acquireSourceGroup(index);
                sourceGroup.populateImages(context, orientation, compressTextures, atfImagesCache, btfImagesCache);
                sourceGroup.release();
                clean = true;
            }

            // Entries are appended to the caller's lists without clearing them first.
            for (int i = 0; i < atfImagesCache.size(); i++) {
                atfImages.add(atfImagesCache.get(i));
            }
            for (int i = 0; i < btfImagesCache.size(); i++) {
                btfImages.add(btfImagesCache.get(i));
            }
        }

        /**
         * Does nothing, so the group stays in the map and is reused for its index.
         */
        @Override
        public void release() {

        }
    }
}
