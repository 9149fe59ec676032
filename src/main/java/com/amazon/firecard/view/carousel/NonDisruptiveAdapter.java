/*
 * Wraps another adapter and exposes only the template images that a VisibilityState marks visible.
 * Each shown position is translated to the wrapped adapter's position through a lazily rebuilt
 * index map. The VisibilityState is fetched from the shared CarouselStates under the carousel
 * identifier, and the factory builds it from the template. Change notifications refresh that state
 * only while the NonDisruptiveParent reports it is not visible, then mark the map dirty. The map
 * is rebuilt on the next count, view type, bind or id query. While the parent is visible the id
 * set stays as it was, so an item added in that time stays hidden until a later change arrives
 * while the parent is not visible.
 */
package com.amazon.firecard.view.carousel;

import android.util.Log;
import android.util.SparseIntArray;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.images.extractor.CarouselStates;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter which provides the ability to hide and show items from an adapter.  Only the template
 * images that are visible are exposed, mapped onto the wrapped adapter's positions.
 */
public class NonDisruptiveAdapter extends CarouselViewBuilder.BaseAdapterWrapper {

    /**
     * This class represents a globally saved state for a Child View which is either visible or
     * not visible.
     */
    static class VisibilityState
        implements CarouselStates.CarouselState
    {
        /**
         * Returns the state that CarouselStates keeps under the carousel identifier. When
         * CarouselStates uses the factory to build a new one, the factory ignores its string
         * argument and fills the ids from the given template and identifier.
         */
        public static VisibilityState get(final CarouselStates carouselStates,
                                          final String carouselIdentifier,
                                          final Template template,
                                          final NonDisruptiveParent.NonDisruptiveItemIdentifier itemIdentifier)
        {
            return carouselStates.get(carouselIdentifier,
                                      VisibilityState.class,
                                      new CarouselStates.StateFactory<VisibilityState>() {
                                          @Override
                                          public VisibilityState create(final String state) {
                                              return new VisibilityState(template, itemIdentifier);
                                          }
                                      });
        }

        // list of child idProperty which are visible to the adapter.
        private Set<String> visibleItems = new HashSet<>();

        /**
         * A new state computes its visible ids immediately, whether or not the parent is visible.
         */
        VisibilityState(final Template template, final NonDisruptiveParent.NonDisruptiveItemIdentifier itemIdentifier) {
            updateVisibilities(template, itemIdentifier);
        }

        public boolean isVisible(final Item item, final NonDisruptiveParent.NonDisruptiveItemIdentifier itemIdentifier) {
            final String itemId = itemIdentifier.extractId(item);
            // A null id marks an untracked item, which always counts as visible. With
            // NullNonDisruptiveIdentifier every item is therefore shown.
            return itemId == null || visibleItems.contains(itemId);
        }

        public void updateVisibilities(final Template template,
                                       final NonDisruptiveParent.NonDisruptiveItemIdentifier itemIdentifier,
                                       final NonDisruptiveParent visibilityProvider)
        {
            // The id set is refreshed only while the parent is not visible. While the parent is
            // visible, items keep the visibility they already had.
            if (!visibilityProvider.isParentVisible()) {
                updateVisibilities(template, itemIdentifier);
            }
        }

        private void updateVisibilities(final Template template, final NonDisruptiveParent.NonDisruptiveItemIdentifier itemIdentifier) {
            // Clearing first drops ids for items that left the template or are no longer
            // intrinsically visible. If the template has no images, the set is left empty.
            visibleItems.clear();

            final List<? extends Item> images = template.getImages();
            if (images == null) {
                return;
            }

            for (final Item item : images) {
                String imageItemId = itemIdentifier.extractId(item);
                // Items with a null id are not stored, because isVisible already treats them as
                // visible.
                if (imageItemId != null && itemIdentifier.isIntrinsicallyVisible(item)) {
                    visibleItems.add(imageItemId);
                }
            }
        }
    }

    private static final String TAG = FireLog.getTag(NonDisruptiveAdapter.class);

    /**
     * This builder is reused across rebuilds and reset with setLength(0) each time.
     */
    private final StringBuilder logBuilder = new StringBuilder();
    /**
     * Maps a shown position to a wrapped-adapter position. It is swapped with prevIndexMap on each
     * rebuild, so the previous mapping is available for comparison.
     */
    private SparseIntArray indexMap = new SparseIntArray();
    private SparseIntArray prevIndexMap = new SparseIntArray();
    /**
     * Starts true so that the first query builds the map.
     */
    private boolean dirty = true;
    private final Template template;

    private final NonDisruptiveParent.NonDisruptiveItemIdentifier itemIdentifier;
    private final NonDisruptiveParent visibilityProvider;
    private final VisibilityState visibilityState;

    NonDisruptiveAdapter(CarouselViewBuilder.AdapterWrapper delegate,
                         final Template template,
                         final NonDisruptiveParent visibilityProvider,
                         final NonDisruptiveParent.NonDisruptiveItemIdentifier itemIdentifier,
                         final VisibilityState visibleItems)
    {
        super(delegate);
        this.template = template;
        this.itemIdentifier = itemIdentifier;
        this.visibilityProvider = visibilityProvider;
        this.visibilityState = visibleItems;
        // This refresh is also gated on the parent not being visible, so a state fetched from
        // CarouselStates can keep its earlier ids.
        visibleItems.updateVisibilities(template, itemIdentifier, visibilityProvider);
    }

    public NonDisruptiveAdapter(final CarouselViewBuilder.AdapterWrapper delegate,
                                final Template template,
                                final String carouselIdentifier,
                                final NonDisruptiveParent visibilityProvider,
                                final NonDisruptiveParent.NonDisruptiveItemIdentifier adapterIdProperty)
    {
        // The state comes from the shared CarouselStates singleton keyed by carouselIdentifier
        // rather than being created locally.
        this(delegate,
             template,
             visibilityProvider,
             adapterIdProperty,
             VisibilityState.get(CarouselStates.getInstance(),
                                                        carouselIdentifier,
                                                        template,
                                                        adapterIdProperty));

    }

    @Override
    public int getItemCount() {
        return getMappedSize();
    }

    @Override
    public int getItemViewType(int position) {
        // Reports the wrapped adapter's view type for the mapped position.
        return super.getItemViewType(mapIndex(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, final int adapterId) {
        super.onBindViewHolder(holder, mapIndex(position), adapterId);
    }

    private int getMappedSize() {
        rebuildIndexMapIfNeeded();

        return indexMap.size();
    }

    /**
     * For example, images [a, b, c] with b hidden give the map {0→0, 1→2}, so position 1 maps to
     * 2. A position missing from the map returns SparseIntArray's default of 0.
     */
    private int mapIndex(int position) {
        rebuildIndexMapIfNeeded();

        return indexMap.get(position);
    }

    /**
     * Returns false when the map is already built. After a rebuild it returns true only if the new
     * mapping differs from the one it replaced.
     */
    public boolean rebuildIndexMapIfNeeded() {
        if (!dirty) {
            // Already built.
            return false;
        }

        boolean logEnabled = FireLog.isLoggable(TAG, Log.INFO);
        if (logEnabled) {
            logBuilder.setLength(0);
            logBuilder.append(template.getTemplateId());
            logBuilder.append(" - slots hidden: [ ");
        }

        // The two maps are swapped instead of allocating a new one. prevIndexMap then holds the
        // mapping just replaced, and the old instance is cleared for reuse.
        final SparseIntArray oldMap = prevIndexMap;
        prevIndexMap = indexMap;
        indexMap = oldMap;
        indexMap.clear();

        final List<? extends Item> images = template.getImages();
        if (images != null) {
            // Mapped index of valid items.
            int mappedIndex = 0;
            for (int i = 0; i < images.size(); i++) {
                if (visibilityState.isVisible(images.get(i), itemIdentifier)) {
                    // mappedIndex advances only for visible images, so the keys run contiguously
                    // from 0 and the map size equals the visible count.
                    indexMap.put(mappedIndex++, i);
                } else if (logEnabled) {
                    logBuilder.append(i);
                    logBuilder.append(" ");
                }
            }
        }

        dirty = false;

        if (logEnabled) {
            logBuilder.append("]");
            FireLog.i(TAG, logBuilder.toString());
        }

        // For example, if b becomes visible in [a, b, c], the map changes from {0→0, 1→2} to {0→0,
        // 1→1, 2→2}, so this returns true.
        return !equal(prevIndexMap, indexMap);
    }

    /**
     * SparseIntArray keeps its keys sorted, so comparing key and value pairs index by index
     * compares the full contents.
     */
    private boolean equal(final SparseIntArray oldMap, final SparseIntArray newMap) {
        if (oldMap.size() != newMap.size()) {
            return false;
        }

        for (int i = 0; i < oldMap.size(); i++) {
            if (oldMap.keyAt(i) != newMap.keyAt(i)) {
                return false;
            }

            if (oldMap.valueAt(i) != newMap.valueAt(i)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onChanged() {
        // This change callback and the others below it refresh visibility only under the parent
        // rule, then force a rebuild on the next query.
        visibilityState.updateVisibilities(template, itemIdentifier, visibilityProvider);
        dirty = true;
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        visibilityState.updateVisibilities(template, itemIdentifier, visibilityProvider);
        dirty = true;
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        visibilityState.updateVisibilities(template, itemIdentifier, visibilityProvider);
        dirty = true;
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        visibilityState.updateVisibilities(template, itemIdentifier, visibilityProvider);
        dirty = true;
    }

    /**
     * Moves neither refresh the visibility state nor mark the map dirty.
     */
    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {}

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        visibilityState.updateVisibilities(template, itemIdentifier, visibilityProvider);
        dirty = true;
    }

    @Override
    public long getItemId(final int position) {
        // The stable id is the wrapped adapter's id for the mapped position.
        return super.getItemId(mapIndex(position));
    }
}
