/*
 * Turns a section group and a row index into the group for that single row, wrapped in a pooled
 * ProxyGroup that owns both the row's group and the section group. Only the row-0 proxy adds the
 * section group's own images, after the row's images. Proxies have no children and size 0, and
 * each one returns itself to the static pool when released.
 */
package com.amazon.firelauncher.images.imagesource;

import android.content.Context;
import android.util.Log;

import androidx.core.util.Pools;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.view.SectionExpandStates;
import com.amazon.sics.IFileIdentifier;

import java.util.List;

/**
 * An implementation of {@link BaseRevealedImageSource} which provides proxy groups
 * for the revealed rows of each section.
 */
public class RevealedImageSource<T> extends BaseRevealedImageSource<T> {
    private static final String TAG = FireLog.getTag(RevealedImageSource.class);
    /**
     * Static, so every instance shares one pool that holds up to two released proxies.
     */
    private static final Pools.SimplePool<ProxyGroup> PROXY_POOL = new Pools.SimplePool<ProxyGroup>(2);

    /**
     * Creates a new {@link RevealedImageSource}.
     *
     * @param targetId			the unique target id this {@link RevealedImageSource} wraps
     * @param originSource		the {@link ImageSource} wrapped by this
     * 							{@link RevealedImageSource}
     * @param expandStates		the {@link SectionExpandStates} object providing the expansion state
     */
    protected RevealedImageSource(final String targetId, final ImageSource<T, AggregateImageGroup<T>> originSource, final SectionExpandStates expandStates) {
        super(targetId, originSource, expandStates);
    }

    @Override
    protected AggregateImageGroup<T> acquire(final int sectionIndex, final int rowIndex, final int mappedIndex, final AggregateImageGroup<T> sectionGroup) {
        // This call owns the section group on every path: it is released here on error, returned
        // as it is, or held and later released by the proxy.
        if (sectionIndex == -1 || rowIndex == -1) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, String.format("Inconsistent indices - mapped: %s, section: %s, row: %s", mappedIndex, sectionIndex, rowIndex));
            }
            sectionGroup.release();
            return EmptyAggregateImageGroup.instance();
        }

        // A section group without children stands for a single row, so only row 0 is valid, and it
        // gets the section group itself with no proxy.
        if (sectionGroup.size() == 0) {
            if (rowIndex != 0) {
                RuntimeUtils.warnOrDie(TAG, String.format("Index out of bounds - size: 1, index: " + rowIndex));

                sectionGroup.release();
                return EmptyAggregateImageGroup.instance();
            }

            return sectionGroup;
        }

        // Example: row 2 of a section with three children gives a proxy over child 2 that adds
        // only that child's images; row 0 adds child 0's images and then the section's.
        return acquireProxyGroup(sectionGroup, sectionGroup.acquire(rowIndex), rowIndex == 0);
    }

    private static <T> ProxyGroup<T> acquireProxyGroup(final AggregateImageGroup<T> proxiedParent, final ImageGroup proxiedGroup, final boolean addParentImages) {
        ProxyGroup<T> group = PROXY_POOL.acquire();
        if (group == null) {
            group = new ProxyGroup<>();
        }
        group.init(proxiedParent, proxiedGroup, addParentImages);
        return group;
    }

    private static class ProxyGroup<T> implements AggregateImageGroup<T> {
        private AggregateImageGroup<T> proxiedParent;
        private ImageGroup proxied;
        private boolean addParentImages;

        /**
         * Initialize this group instance. The object needs to be {@link RevealedImageSource.ProxyGroup#release}d before it can be re-used.
         */
        private void init(final AggregateImageGroup<T> proxiedParent, final ImageGroup proxied, final boolean addParentImages) {
            this.proxiedParent = proxiedParent;
            this.proxied = proxied;
            this.addParentImages = addParentImages;
        }

        @Override
        public void populateImages(final Context context, final int orientation, final boolean compressTextures, final List<? super IFileIdentifier> atfImages, final List<? super IFileIdentifier> btfImages) {
            // The row's images go into the lists before the parent's, so the lists keep that
            // order.
            proxied.populateImages(context, orientation, compressTextures, atfImages, btfImages);
            if (addParentImages) {
                proxiedParent.populateImages(context, orientation, compressTextures, atfImages, btfImages);
            }
        }

        @Override
        public void release() {
            // Releases both the row group and the section group, then clears both references
            // before pooling, so a pooled proxy holds neither.
            proxied.release();
            proxiedParent.release();
            proxied = null;
            proxiedParent = null;
            PROXY_POOL.release(this);
        }

        @Override
        public AggregateImageGroup<T> acquire(final int index) {
            // Proxies have no children, so every index is out of bounds.
            throw new IndexOutOfBoundsException("size: 0, index: " + index);
        }

        @Override
        public AggregateImageGroup<T> acquire(final T item) {
            // Lookups by item are not supported here and give null.
            return null;
        }

        @Override
        public void registerListener(final ImageSource.Listener<T, AggregateImageGroup<T>> listener) {
            // Not supported
        }

        @Override
        public void unregisterListener(final ImageSource.Listener<T, AggregateImageGroup<T>> listener) {
            // Not supported
        }

        @Override
        public int size() {
            return 0;
        }
    }
}
