/*
 * Extends the revealed-row source so that the group acquired for the first row of a section also
 * exposes that section's hidden rows as its children. A second ExpandStateCache, built with the
 * hidden filter, supplies for each section the start index, the count of hidden rows and the real
 * row index behind each one. The private acquire copies these into a pooled ProxyGroup, whose
 * acquire(index) turns a child position into a real row of the section group. IndexMapper
 * abstracts where that mapping comes from: normally the live hidden cache, or a snapshot taken by
 * OldSupplier.stash.
 */
package com.amazon.firelauncher.images.imagesource;

import android.content.Context;
import android.util.SparseIntArray;

import androidx.core.util.Pools;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.view.SectionExpandStates;
import com.amazon.sics.IFileIdentifier;

import java.util.List;

/**
 * This {@link ImageSource} provides the functionality to match mapped indexes of the revealed image
 * source to mapped indexes of local children's hidden image sources, including image sources which
 * mask other, inner image sources, and so on
 */
public class HiddenImageSource<T> extends RevealedImageSource<T> implements ImageSource<T, AggregateImageGroup<T>> {
    /**
     * Maps section and row indexes used to build a {@link ProxyGroup}.
     */
    private interface IndexMapper {
        public int mapIndex(final int sectionIndex);
        public int getSectionSize(final int sectionIndex);
        public int unmapToRowIndex(final int mappedIndex);
    }

    /**
     * Holds a snapshot of one section's hidden-row mapping and serves it through IndexMapper, so a
     * proxy built from it does not read the hidden cache that reindexFrom rebuilds.
     */
    private class OldSupplier extends BaseRevealedImageSource.OldSupplier<T> implements IndexMapper {
        /**
         * Keys are positions in the caller's mapped index space, starting at the stashed
         * mappedIndex; values are row indexes inside the section.
         */
        private final SparseIntArray oldMapping = new SparseIntArray();
        private Integer sectionIndex;
        private Integer mappedIndex;
        private ImageSource<T, AggregateImageGroup<T>> oldRoot;

        public OldSupplier() {
            super(HiddenImageSource.this);
        }

        @Override
        public void stash(final int sectionIndex, final int mappedIndex, ImageSource<T, AggregateImageGroup<T>> oldRoot) {
            this.sectionIndex = sectionIndex;
            this.mappedIndex = mappedIndex;
            this.oldRoot = oldRoot;

            oldMapping.clear();

            // The section's current start in the hidden cache; -1 means the section has no hidden
            // rows, so the snapshot stays empty and getSectionSize reports 0.
            final int oldMappedIndex = HiddenImageSource.this.hiddenStateCache.mapIndex(sectionIndex);
            if (oldMappedIndex == -1) {
                return;
            }

            // copy the current hidden row mapping of the section
            final int filteredSectionSize = HiddenImageSource.this.hiddenStateCache.getFilteredSectionSize(sectionIndex);
            for (int rowIndex = 0; rowIndex < filteredSectionSize; rowIndex++) {
                // Example: hidden rows 1 and 4 of the section, stored at hidden indexes 5 and 6
                // and stashed with mappedIndex 10, give oldMapping {10:1, 11:4}.
                oldMapping.put(mappedIndex + rowIndex, HiddenImageSource.this.hiddenStateCache.unmapToRowIndex(oldMappedIndex + rowIndex));
            }
        }

        @Override
        public void releaseStash() {
            this.sectionIndex = null;
            this.mappedIndex = null;
            this.oldRoot = null;
            oldMapping.clear();
        }

        @Override
        public AggregateImageGroup<T> acquire(final int mappedIndex) {
            // Matches only the one stashed mapped index; equals on the boxed value is false while
            // nothing is stashed, so every other request yields null.
            if (Integer.valueOf(mappedIndex).equals(this.mappedIndex) && this.sectionIndex != null && this.oldRoot != null) {
                final AggregateImageGroup<T> sectionGroup = this.oldRoot.acquire(this.sectionIndex.intValue());
                // Acquire group using the stashed index mapping
                return HiddenImageSource.this.acquire(this.sectionIndex, 0, mappedIndex, sectionGroup, this);
            } else {
                return null;
            }
        }

        @Override
        public int mapIndex(final int sectionIndex) {
            return (sectionIndex == this.sectionIndex ? this.mappedIndex : -1);
        }

        @Override
        public int getSectionSize(final int sectionIndex) {
            return sectionIndex == this.sectionIndex ? oldMapping.size() : 0;
        }

        @Override
        public int unmapToRowIndex(final int mappedIndex) {
            return oldMapping.get(mappedIndex, -1);
        }
    }
    private static final String TAG = FireLog.getTag(HiddenImageSource.class);
    /**
     * Holds up to two released proxies and is kept per instance because ProxyGroup is an inner
     * class tied to this source; ProxyGroup.release puts a proxy back here.
     */
    private final Pools.SimplePool<ProxyGroup> PROXY_POOL = new Pools.SimplePool<ProxyGroup>(2);
    private final ImageSource<T, AggregateImageGroup<T>> originSource;
    private final ExpandStateCache hiddenStateCache;
    private final SectionExpandStates expandStates;

    /**
     * Reads the live hidden cache, so its results follow the most recent reindexFrom.
     */
    private final IndexMapper defaultIndexMapper;

    protected HiddenImageSource(final String targetId, final ImageSource<T, AggregateImageGroup<T>> originSource, final SectionExpandStates expandStates) {
        super(targetId, originSource, expandStates);
        this.originSource = originSource;
        this.expandStates = expandStates;
        // Accepts exactly the rows that isRevealed rejects.
        this.hiddenStateCache = ExpandStateCache.createHiddenCache(targetId);
        this.defaultIndexMapper = new IndexMapper() {
            @Override
            public int mapIndex(final int sectionIndex) {
                return hiddenStateCache.mapIndex(sectionIndex);
            }

            @Override
            public int getSectionSize(final int sectionIndex) {
                return hiddenStateCache.getFilteredSectionSize(sectionIndex);
            }

            @Override
            public int unmapToRowIndex(final int mappedIndex) {
                return hiddenStateCache.unmapToRowIndex(mappedIndex);
            }
        };
    }

    public static <T> HiddenImageSource<T> create(final String targetId, final ImageSource<T, AggregateImageGroup<T>> originSource, final SectionExpandStates expandStates) {
        final HiddenImageSource<T> source = new HiddenImageSource<>(targetId, originSource, expandStates);
        source.init();
        return source;
    }

    @Override
    protected BaseRevealedImageSource.OldSupplier<T> createOldSupplier() {
        return new HiddenImageSource.OldSupplier();
    }

    @Override
    protected AggregateImageGroup<T> acquire(final int sectionIndex, final int rowIndex, final int mappedIndex, final AggregateImageGroup<T> sectionGroup) {
        return acquire(sectionIndex, rowIndex, mappedIndex, sectionGroup, defaultIndexMapper);
    }

    private AggregateImageGroup<T> acquire(final int sectionIndex, final int rowIndex, final int mappedIndex, final AggregateImageGroup<T> sectionGroup, final IndexMapper indexMapper) {
        // super.acquire yields the revealed-row group, whose images this proxy reports; the
        // section group becomes the children that this proxy indexes into.
        final HiddenImageSource<T>.ProxyGroup proxyGroup = acquireProxyGroup(super.acquire(sectionIndex, rowIndex, mappedIndex, sectionGroup), sectionGroup);
        // Only the first row of a non-empty section carries hidden children; every other case
        // returns a proxy with an empty mapping and size 0.
        if (rowIndex != 0 || sectionGroup == null || sectionGroup.size() == 0) {
            return proxyGroup;
        }

        if (sectionIndex == -1) {
            RuntimeUtils.warnOrDie(TAG, String.format("Inconsistent indices - mapped: %s, section: %s, row: %s", mappedIndex, sectionIndex, rowIndex));
            return proxyGroup;
        }

        // Example: a hidden start of 5 with two hidden rows whose real rows are 1 and 4 gives the
        // proxy mapping {0:1, 1:4}, so acquire(1) fetches row 4 of the section group.
        final int sectionMappedIndex = indexMapper.mapIndex(sectionIndex);
        if (sectionMappedIndex == -1) {
            return proxyGroup;
        }

        final int sectionSize = indexMapper.getSectionSize(sectionIndex);
        for (int rowIdx = 0; rowIdx < sectionSize; rowIdx++) {
            proxyGroup.addIndexMapping(rowIdx, indexMapper.unmapToRowIndex(sectionMappedIndex + rowIdx));
        }
        return proxyGroup;
    }

    private HiddenImageSource<T>.ProxyGroup acquireProxyGroup(final ImageGroup proxiedParentGroup, final AggregateImageGroup<T> proxiedChildrenGroup) {
        HiddenImageSource<T>.ProxyGroup group = PROXY_POOL.acquire();
        if (group == null) {
            group = new HiddenImageSource.ProxyGroup();
        }
        group.init(proxiedParentGroup, proxiedChildrenGroup);
        return group;
    }

    @Override
    protected int reindexFrom(final int fromSectionIndex) {
        // Rebuilds the hidden cache from section 0 across every section of the origin source,
        // whatever fromSectionIndex is, before the revealed side reindexes from the given section.
        this.hiddenStateCache.reindexFrom(0, originSource.size(), expandStates);
        return super.reindexFrom(fromSectionIndex);
    }

    /**
     * Takes its images from the revealed-row group and uses the section's hidden rows as its
     * children, reached through a position-to-row mapping that the outer acquire fills.
     */
    private class ProxyGroup implements GroupTypes.HiddenGroup<T> {
        private final String tag = FireLog.getTag(HiddenImageSource.ProxyGroup.class);
        private ImageGroup proxiedParentGroup;
        private AggregateImageGroup<T> proxiedChildrenGroup;
        private SparseIntArray indexMapping = new SparseIntArray(4);

        /**
         * Initialize this group instance. The object needs to be {@link ProxyGroup#release}d before it can be re-used.
         */
        private void init(final ImageGroup proxiedParentGroup, final AggregateImageGroup<T> proxiedChildrenGroup) {
            // The mapping is cleared here as well as in release, so a reused instance always
            // starts with an empty mapping.
            indexMapping.clear();
            this.proxiedParentGroup = proxiedParentGroup;
            this.proxiedChildrenGroup = proxiedChildrenGroup;
        }

        /**
         * Map index to index using in index mapping.
         */
        private void addIndexMapping(final int indexIn, final int indexOut) {
            indexMapping.put(indexIn, indexOut);
        }

        @Override
        public void registerListener(final ImageSource.Listener<T, AggregateImageGroup<T>> listener) {
            // Not Supported
        }

        @Override
        public void unregisterListener(final ImageSource.Listener<T, AggregateImageGroup<T>> listener) {
            // Not Supported
        }

        @Override
        public void populateImages(final Context context, final int orientation, final boolean compressTextures, final List<? super IFileIdentifier> atfImages, final List<? super IFileIdentifier> btfImages) {
            proxiedParentGroup.populateImages(context, orientation, compressTextures, atfImages, btfImages);
        }

        @Override
        public AggregateImageGroup<T> acquire(final int index) {
            // Valid positions run from 0 to the number of hidden rows minus one; anything else is
            // reported and answered with the shared empty group.
            if (0 > index || indexMapping.size() <= index) {
                RuntimeUtils.warnOrDie(tag, "size: " + indexMapping.size() + ", index: " + index);
                return EmptyAggregateImageGroup.instance();
            }

            final int mappedIndex = indexMapping.get(index, -1);
            if (mappedIndex == -1) {
                RuntimeUtils.warnOrDie(tag, "Gap in index mapping");
                return EmptyAggregateImageGroup.instance();
            }

            return proxiedChildrenGroup.acquire(mappedIndex);
        }

        @Override
        public AggregateImageGroup<T> acquire(final T item) {
            // Lookups by item bypass the mapping and go straight to the section group.
            return proxiedChildrenGroup.acquire(item);
        }

        @Override
        public int size() {
            return indexMapping.size();
        }

        @Override
        public void release() {
            // The section group is released through the revealed-row group (or is that group
            // itself), so the children reference is only dropped below.
            proxiedParentGroup.release();
            // The children group is not released here, only dropped
            proxiedChildrenGroup = null;
            indexMapping.clear();
            PROXY_POOL.release(this);
        }
    }
}
