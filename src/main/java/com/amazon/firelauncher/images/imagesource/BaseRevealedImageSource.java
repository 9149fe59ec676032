package com.amazon.firelauncher.images.imagesource;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.library.SectionExpandState;
import com.amazon.firelauncher.view.SectionExpandStates;

import java.util.Objects;

/**
 * An abstract {@link ImageSource} that partially implements logic for containing a filtered set of
 * sections from a single root set of sections.
 *
 * @param <T> The type of raw image data to store in the images of the generated groups.
 */
public abstract class BaseRevealedImageSource<T> extends BaseImageSource<T, AggregateImageGroup<T>> {
    private static final String TAG = FireLog.getTag(BaseRevealedImageSource.class);

    /** The listener of the {@link SectionExpandStates} that determines which set of contained sections to reveal. */
    private final SectionExpandState.ExpandStateListener expandListener = new SectionExpandState.ExpandStateListener() {
        @Override
        public void onExpandStateChanged(final SectionExpandState expandState) {
            // Any section may have changed visibility, so the whole mapping is rebuilt from
            // section 0.
            reindexFrom(0);
            notifyReloaded();
        }
    };

    /** The listener registered on the origin aggregate image source to keep up to date on section changes. */
    private final ImageSource.Listener<T, AggregateImageGroup<T>> rootListener = new ImageSource.Listener<T, AggregateImageGroup<T>>() {
        @Override
        public void onReloaded(final ImageSource<T, AggregateImageGroup<T>> imageSource) {
            handleReloaded(imageSource);
        }

        @Override
        public void onAdded(final ImageSource<T, AggregateImageGroup<T>> imageSource, final int index) {
            handleAdded(imageSource, index);
        }

        @Override
        public void onRemoved(final ImageSource<T, AggregateImageGroup<T>> imageSource, final int index, final ImageSource<T, AggregateImageGroup<T>> oldRoot) {
            handleRemoved(imageSource, index, oldRoot);
        }

        @Override
        public void onUpdated(final ImageSource<T, AggregateImageGroup<T>> imageSource, final int oldIndex, final int newIndex, final ImageSource<T, AggregateImageGroup<T>> oldRoot) {
            handleUpdated(imageSource, oldIndex, newIndex, oldRoot);
        }
    };

    /** The origin source for all section image groups. */
    private final ImageSource<T, AggregateImageGroup<T>> originSource;

    /** The target of this source used for acquiring filtered list of grids. */
    private final String targetId;

    /** The expand state accounted to filter revealable sections. */
    private final SectionExpandStates expandStates;

    /** A cached view of the actual mapping from root indices to mapped indices presented by this source. */
    private final ExpandStateCache revealedStateCache;

    /** A provider of the old {@link AggregateImageGroup}s for the change listeners */
    private final OldSupplier<T> oldSupplier;

    /**
     * Creates a new {@link BaseRevealedImageSource} with the specified configuration.
     *
     * @param targetId     The target associated with this expand state.
     * @param originSource The {@link ImageSource} to receive images from.
     * @param expandStates The cached expanded states of each section in the origin image source.
     */
    protected BaseRevealedImageSource(final String targetId, final ImageSource<T, AggregateImageGroup<T>> originSource, final SectionExpandStates expandStates) {
        // The constructor registers nothing and builds no mapping; subclasses must call init()
        // once construction is done, or size() stays at the empty cache and no changes arrive.
        this.targetId = targetId;
        this.originSource = originSource;
        this.expandStates = expandStates;
        this.revealedStateCache = ExpandStateCache.createRevealedCache(targetId);
        this.oldSupplier = createOldSupplier();
    }

    /**
     * Registers for origin and expand-state changes, then builds the initial mapping of revealed
     * indices.
     */
    protected void init() {
        this.originSource.registerListener(rootListener);
        this.expandStates.registerListener(expandListener, targetId);
        reindexFrom(0);
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own fields are
     * assigned and must not rely on them.
     */
    protected OldSupplier<T> createOldSupplier() {
        return new OldSupplier<>(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AggregateImageGroup<T> acquire(final int mappedIndex) {
        // One mapped index stands for one row of one origin section, so both coordinates are
        // needed to build its group.
        int sectionIndex = revealedStateCache.unmapToSectionIndex(mappedIndex);
        int rowIndex = revealedStateCache.unmapToRowIndex(mappedIndex);
        AggregateImageGroup<T> sectionGroup = originSource.acquire(sectionIndex);
        return acquire(sectionIndex, rowIndex, mappedIndex, sectionGroup);
    }

    @Override
    public AggregateImageGroup<T> acquire(final T data) {
        return null;
    }

    // Notify callbacks

    /**
     * Handles any reload that occurred in the origin image source and forwards the notification to
     * this image source's listeners.
     *
     * @param originSource The origin of this notification.
     */
    private void handleReloaded(final ImageSource<T, AggregateImageGroup<T>> originSource) {
        // A mismatch is only reported here; the full reindex and reload still go ahead.
        if (!Objects.equals(originSource, this.originSource)) {
            RuntimeUtils.warnOrDie(TAG, String.format("Got an unexpected notification from %s instead of %s", originSource, this.originSource));
        }
        reindexFrom(0);
        notifyReloaded();
    }

    /**
     * Handles the addition of a section in the origin source and forwards the notification to
     * this image source's listeners.
     *
     * @param originSource The origin of this notification.
     * @param sectionIndex The added origin section index.
     */
    private void handleAdded(final ImageSource<T, AggregateImageGroup<T>> originSource, final int sectionIndex) {
        // Notifications from another source cannot be trusted for index math, so this falls back
        // to a full reload of this source's own origin.
        if (!Objects.equals(originSource, this.originSource)) {
            RuntimeUtils.warnOrDie(TAG, String.format("Got an unexpected notification from %s instead of %s", originSource, this.originSource));
            handleReloaded(this.originSource);
            return;
        }
        // Sections before the added one keep their mapped indices, so reindexing starts at the
        // added section. A change of 1 is one new revealed row and can be forwarded as a single
        // add. More rows force a reload. A change of 0 means the section is hidden, and nothing is
        // sent.
        int indexChange = reindexFrom(sectionIndex);
        if (indexChange == 1) {
            notifyAdded(revealedStateCache.mapIndex(sectionIndex));
        } else if (indexChange > 1) {
            notifyReloaded();
        }
    }

    /**
     * Handle the removal of a section from this image source.
     *
     * @param originSource The origin of this notification.
     * @param sectionIndex The origin section index of the removed section.
     * @param oldRoot      The group previously occupying this index.
     */
    private void handleRemoved(final ImageSource<T, AggregateImageGroup<T>> originSource, final int sectionIndex, final ImageSource<T, AggregateImageGroup<T>> oldRoot) {
        if (!Objects.equals(originSource, this.originSource)) {
            RuntimeUtils.warnOrDie(TAG, String.format("Got an unexpected notification from %s instead of %s", originSource, this.originSource));
            handleReloaded(this.originSource);
            return;
        }
        // The size and mapped index must be read before reindexing, which drops the removed
        // section's entries.
        int sectionSize = revealedStateCache.getFilteredSectionSize(sectionIndex);
        int mappedIndex = revealedStateCache.mapIndex(sectionIndex);
        // Listeners read the removed group through oldSupplier at the old mapped index during the
        // callback.
        oldSupplier.stash(sectionIndex, mappedIndex, oldRoot);
        int indexChange = reindexFrom(sectionIndex);
        // Only a single-row section can be reported as one removal; any other nonzero change is
        // sent as a reload, and 0 means it was never revealed.
        if (indexChange == -1 && sectionSize == 1) {
            notifyRemoved(mappedIndex, oldSupplier);
        } else if (indexChange != 0) {
            notifyReloaded();
        }
        // The stash holds only for the duration of the notification, and oldSupplier is empty
        // afterwards.
        oldSupplier.releaseStash();
    }

    /**
     * Handle the update of a section in this image source.
     *
     * @param originSource    The origin of this notification.
     * @param oldSectionIndex The origin section index of the old section.
     * @param newSectionIndex The origin section index of the new section.
     * @param oldRoot         The group previously occupying this index.
     */
    private void handleUpdated(final ImageSource<T, AggregateImageGroup<T>> originSource, final int oldSectionIndex, final int newSectionIndex, final ImageSource<T, AggregateImageGroup<T>> oldRoot) {
        if (!Objects.equals(originSource, this.originSource)) {
            RuntimeUtils.warnOrDie(TAG, String.format("Got an unexpected notification from %s instead of %s", originSource, this.originSource));
            handleReloaded(this.originSource);
            return;
        }
        // Old position and size are captured before reindexing overwrites them.
        int oldIndex = revealedStateCache.mapIndex(oldSectionIndex);
        oldSupplier.stash(oldSectionIndex, oldIndex, oldRoot);
        int oldSize = revealedStateCache.getFilteredSectionSize(oldSectionIndex);
        // Starting at the lower index recomputes both positions; moving section 5 to 2 reindexes
        // from 2.
        reindexFrom(Math.min(oldSectionIndex, newSectionIndex));
        int newIndex = revealedStateCache.mapIndex(newSectionIndex);
        int newSize = revealedStateCache.getFilteredSectionSize(newSectionIndex);
        // A mapped index of -1 marks an unrevealed section; hidden before and after means no
        // visible change.
        if (oldIndex == -1 && newIndex == -1) {
            oldSupplier.releaseStash();
            return;
        }
        // Single-row sections map to one item each way, so they can be reported precisely: move,
        // appear, or disappear. Anything else becomes a reload.
        if (oldSize == 1 && newSize == 1) {
            notifyUpdated(oldIndex, newIndex, oldSupplier);
        } else if (oldIndex == -1 && newSize == 1) {
            notifyAdded(newIndex);
        } else if (oldSize == 1 && newIndex == -1) {
            notifyRemoved(oldIndex, oldSupplier);
        } else {
            notifyReloaded();
        }
        oldSupplier.releaseStash();
    }

    /**
     * Reindexes and recalculates all valid mapped indices from the given index onwards.
     *
     * @param sectionIndex The lowest updated section index.
     *
     * @return The change in size.
     */
    protected int reindexFrom(final int sectionIndex) {
        // Returns the signed change in mapped count, e.g. 10 entries growing to 12 returns 2.
        int originalSize = revealedStateCache.mappingSize();
        revealedStateCache.reindexFrom(sectionIndex, originSource.size(), expandStates);
        return revealedStateCache.mappingSize() - originalSize;
    }

    @Override
    public void release() {
        // Only the listeners are removed; the origin source is not released here.
        originSource.unregisterListener(rootListener);
        expandStates.unregisterListener(expandListener, targetId);
    }

    @Override
    public int size() {
        return revealedStateCache.mappingSize();
    }

    /**
     * Acquires the image group for the given mapped index and its section and row indices in the origin source.
     *
     * @param sectionIndex The section index in the origin image source.
     * @param rowIndex     The row index in the section.
     * @param mappedIndex  The index in this image source.
     * @param sectionGroup The image group of the origin section.
     *
     * @return The image group for the given index.
     */
    protected abstract AggregateImageGroup<T> acquire(final int sectionIndex, final int rowIndex, final int mappedIndex, final AggregateImageGroup<T> sectionGroup);

    /** A supplier of old children that were removed to be passed to the listener display. */
    protected static class OldSupplier<T> implements ImageSource<T, AggregateImageGroup<T>> {
        /**
         * Boxed so null can mean nothing is stashed.
         */
        private Integer sectionIndex;
        private Integer mappedIndex;
        private ImageSource<T, AggregateImageGroup<T>> oldRoot;
        private final BaseRevealedImageSource<T> revealedImageSource;

        public OldSupplier(final BaseRevealedImageSource<T> revealedImageSource) {
            this.revealedImageSource = revealedImageSource;
        }

        /**
         * Stashes the set of parameters required for the next acquisition request.
         *
         * @param sectionIndex The section index in the origin.
         * @param mappedIndex  The mapped index in the revealed source.
         * @param oldRoot      The old root that was removed.
         */
        public void stash(final int sectionIndex, final int mappedIndex, final ImageSource<T, AggregateImageGroup<T>> oldRoot) {
            this.sectionIndex = sectionIndex;
            this.mappedIndex = mappedIndex;
            this.oldRoot = oldRoot;
        }

        public void releaseStash() {
            this.sectionIndex = null;
            this.mappedIndex = null;
            this.oldRoot = null;
        }

        @Override
        public AggregateImageGroup<T> acquire(final int mappedIndex) {
            // Answers only for the one stashed mapped index, and only while a stash is held; every
            // other index yields null.
            if (Integer.valueOf(mappedIndex).equals(this.mappedIndex)
                    && this.sectionIndex != null
                    && this.oldRoot != null) {
                AggregateImageGroup<T> oldGroup = oldRoot.acquire(sectionIndex);
                // Row 0 is used because single removals and updates are only sent for one-row
                // sections.
                return revealedImageSource.acquire(sectionIndex, 0, mappedIndex, oldGroup);
            }
            return null;
        }

        @Override
        public int size() {
            // Reports one item while a stash is held, otherwise none.
            return mappedIndex != null ? 1 : 0;
        }

        @Override
        public void registerListener(final Listener<T, AggregateImageGroup<T>> listener) { }

        @Override
        public void unregisterListener(final Listener<T, AggregateImageGroup<T>> listener) { }

        @Override
        public AggregateImageGroup<T> acquire(final T data) {
            return null;
        }

        @Override
        public void release() { }
    }
}
