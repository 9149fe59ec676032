/*
 * Tracks which items of a RecyclerView are on screen and reports the first and last visible
 * positions. These are translated past fixed views and, when section expansion states are given,
 * into a flattened index that counts the revealed items of expanded sections. The RecyclerView is
 * held weakly. A child attach listener, registered in the constructor and replayed over rows
 * already present, adds carousel visibility, expand-state and per-section scroll listeners to each
 * row and removes them on detach. Every one of those paths ends in notifyListeners, which stays
 * silent once the RecyclerView is collected; observers then query the two position methods again.
 */
package com.amazon.firelauncher.images;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.collection.SimpleArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.Wrapper;
import com.amazon.firecard.view.library.Expandable;
import com.amazon.firecard.view.library.ExpansionStateResponder;
import com.amazon.firecard.view.widget.ExpandingAggregateView;
import com.amazon.firecard.view.widget.ScrollingTemplateView;
import com.amazon.firecard.view.widget.ScrollingTemplateViewCallbacks;
import com.amazon.firecard.view.widget.ScrollingTemplateViewHost;
import com.amazon.firelauncher.cardlist.CardListAdapter;
import com.amazon.firelauncher.utils.RecyclerViewUtils;
import com.amazon.firelauncher.view.BaseFixedViewAdapter;
import com.amazon.firelauncher.view.FixedViewAdapter;
import com.amazon.firelauncher.view.SectionExpandStates;

import java.lang.ref.WeakReference;

class VisibleRecyclerView extends ObservableVisibleView {
    private static final String TAG = FireLog.getTag(VisibleRecyclerView.class);
    /**
     * Label returned by toString; null when no target id was given, so the inherited string is
     * used instead.
     */
    final String name;
    /**
     * Held weakly so this observer does not keep the list alive; once it is cleared, both position
     * queries return NO_POSITION and notifications stop.
     */
    final WeakReference<RecyclerView> recyclerViewRef;
    /**
     * Expansion state looked up with targetId; when null, correctAdapterIndex returns positions
     * unchanged and no revealed counts are added.
     */
    private final SectionExpandStates expandStates;
    private final String targetId;
    /**
     * Screen bounds taken once at construction; isVisible clips every view against them, and they
     * are not refreshed later.
     */
    private final Rect screenRect;
    private final ImageMemoryManagedIndexMapper indexMapper;

    // Scroll listeners are removed again as children detach, so entries don't leak.
    private final SimpleArrayMap<ExpandingAggregateView, AggregateViewScrollListener> aggregateViewScrollListeners = new SimpleArrayMap<>();
    /**
     * Reusable Rect object used by {@link #isVisible}.
     */
    private static final Rect VIEW_RECT = new Rect();

    /**
     * One shared instance is registered on every aggregate view, so the identical object can be
     * removed when the row detaches; any expand or collapse makes observers recompute positions.
     */
    private final ExpandingAggregateView.ExpandStateChangeListener expandStateChangeListener = new ExpandingAggregateView.ExpandStateChangeListener() {
        @Override
        public void onStateChange(final ExpansionStateResponder.State state) {
            notifyListeners();
        }
    };

    /**
     * Shared by top-level carousels, carousels inside aggregate views and carousel rows of nested
     * section lists; each item visibility change triggers a notification.
     */
    private final ScrollingTemplateView.ItemVisibilityChangeListener carouselListener = new ScrollingTemplateView.ItemVisibilityChangeListener() {

        @Override
        public void onItemVisibilityChanged() {
            notifyListeners();
        }
    };

    @Override
    protected void notifyListeners() {
        // Stop notifying listeners once the target recycler view has been released.
        if (recyclerViewRef.get() != null) {
            super.notifyListeners();
        }
    }

    /**
     * Uses no target id, no expansion states and NULL_INDEX_MAPPER, so correctAdapterIndex returns
     * adapter positions unchanged.
     */
    public VisibleRecyclerView(final RecyclerView recyclerView) {
        this(recyclerView, null, null, ImageMemoryManagedIndexMapper.NULL_INDEX_MAPPER);
    }

    public VisibleRecyclerView(final RecyclerView recyclerView,
                               final String targetId,
                               final SectionExpandStates expandStates,
                               final ImageMemoryManagedIndexMapper indexMapper
    ) {
        this.name = targetId == null ? null : "VisibleRecyclerView[ " + targetId + " ]";
        this.recyclerViewRef = new WeakReference<>(recyclerView);
        this.targetId = targetId;
        this.expandStates = expandStates;
        this.indexMapper = indexMapper;

        // No Context is passed in, so system resources supply the display width and height.
        final Resources appRes = Resources.getSystem();
        final DisplayMetrics displayMetrics = appRes.getDisplayMetrics();
        this.screenRect = new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);

        // Field initializers run before this body, so attachmentListener is already set. It only
        // sees children attached from now on, which is why the loop below repeats its setup for
        // rows already present, without notifying.
        recyclerView.addOnChildAttachStateChangeListener(attachmentListener);

        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            final View child = recyclerView.getChildAt(i);
            if (child instanceof ScrollingTemplateView || child instanceof ScrollingTemplateViewHost) {
                ((ScrollingTemplateViewCallbacks) child).addItemVisibilityChangeListener(carouselListener);
            }
            final ExpandingAggregateView aggregateView = getAggregateView(recyclerViewRef.get(), child);
            if (aggregateView != null) {
                addAggregateViewScrollListener(recyclerViewRef.get(), aggregateView);
                aggregateView.addExpandStateChangeListener(expandStateChangeListener);
                addCarouselListeners(aggregateView);
            }
        }
    }

    @Override
    public int getFirstVisiblePosition() {
        final RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return RecyclerView.NO_POSITION;
        }

        final int firstVisibleAdapterPosition = RecyclerViewUtils.findFirstVisiblePosition(recyclerView);
        if (firstVisibleAdapterPosition == RecyclerView.NO_POSITION) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "lastVisiblePosition undetermined -- returning RecyclerView.NO_POSITION");
            }
            return RecyclerView.NO_POSITION;
        }
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Got firstVisibleAdapterPosition for RV as: " + firstVisibleAdapterPosition);
        }

        // When the first visible row is an expanding section, the index of its first on-screen
        // child is added so the result points inside the section. Math.max turns NO_POSITION, a
        // section with no visible child, into offset 0.
        final int indexOffset;
        final ExpandingAggregateView firstVisibleAdapterPositionView = getAggregateView(recyclerView, firstVisibleAdapterPosition);
        if (firstVisibleAdapterPositionView != null) {
            indexOffset = Math.max(0, getFirstVisibleChildPosition(firstVisibleAdapterPositionView));
        } else {
            indexOffset = 0;
        }

        // Example: row 2 is a section whose children 0 and 1 have scrolled off, so offset 2 is
        // added to the corrected index of row 2.
        final int correctedAdapterIndex = correctAdapterIndex(firstVisibleAdapterPosition, recyclerView);
        if (correctedAdapterIndex == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format(
                    "getFirstVisiblePosition, firstVisibleAdapterPosition: %d, correctedAdapterIndex: %d, indexOffset: %s",
                    firstVisibleAdapterPosition, correctedAdapterIndex, indexOffset));
        }
        return correctedAdapterIndex + indexOffset;
    }

    @Override
    public int getLastVisiblePosition() {
        final RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return RecyclerView.NO_POSITION;
        }
        final int lastVisibleAdapterPosition = RecyclerViewUtils.findLastVisiblePosition(recyclerView);
        if (lastVisibleAdapterPosition == RecyclerView.NO_POSITION) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "lastVisiblePosition undetermined -- returning RecyclerView.NO_POSITION");
            }
            return RecyclerView.NO_POSITION;
        }
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Got lastVisibleAdapterPosition for RV as: " + lastVisibleAdapterPosition);
        }

        // Walks back from the last visible row past trailing fixed views to the nearest regular
        // row; if the adapter does not unwrap to a FixedViewAdapter, the position comes back
        // unchanged.
        final int precedingNonFixedViewPosition = findPrecedingNonFixedViewPosition(
                lastVisibleAdapterPosition,
                Wrapper.Unwrapper.unwrap(FixedViewAdapter.class, recyclerView.getAdapter())
        );
        // NO_POSITION here means every row from the last visible one down to 0 is fixed, so the
        // raw position is returned uncorrected.
        if (precedingNonFixedViewPosition == RecyclerView.NO_POSITION) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Can't find any non-fixed view, return lastVisiblePosition as " + lastVisibleAdapterPosition);
            }
            return lastVisibleAdapterPosition;
        }

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Calculated precedingNonFixedViewPosition: " + precedingNonFixedViewPosition);
        }
        // Counts the fixed rows skipped, and for an expanding section adds its revealed item
        // count. Example: last visible 7, rows 6 and 7 fixed, row 5 a section with 3 revealed
        // items: offset 2 + 3 = 5 is added to the corrected index of row 5.
        int indexOffset = lastVisibleAdapterPosition - precedingNonFixedViewPosition;
        if (expandStates != null && getAggregateView(recyclerView, precedingNonFixedViewPosition) != null) {
            indexOffset += expandStates.revealedCount(
                    targetId,
                    excludeFixedViews(recyclerView, precedingNonFixedViewPosition));
        }
        final int correctedAdapterIndex = correctAdapterIndex(precedingNonFixedViewPosition, recyclerView);
        if (correctedAdapterIndex == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format(
                    "getLastVisiblePosition, lastNonFixedViewPosition: %d, correctedAdapterIndex: %d, indexOffset: %s",
                    precedingNonFixedViewPosition, correctedAdapterIndex, indexOffset));
        }
        return correctedAdapterIndex + indexOffset;
    }

    /**
     * Maps an adapter position to a flattened index. excludeFixedViews gives the index among
     * non-fixed rows, expandStates flattens it, and the fixed rows before it (adapterPosition
     * minus adapterIndex) are added back. Example: position 4 with index 3 flattened to 6 yields
     * 7.
     */
    private int correctAdapterIndex(final int adapterPosition,
                                    final RecyclerView recyclerView) {
        final int adapterIndex = excludeFixedViews(recyclerView, adapterPosition);
        if (adapterIndex < 0) {
            // Short circuit to escape when excludeFixedViews returns a no-index value.
            return adapterPosition;
        }
        return expandStates == null
                ? adapterPosition
                : expandStates.toFlattenedIndex(targetId, adapterIndex) + (adapterPosition - adapterIndex);
    }

    /**
     * Returns the nearest position at or before the given one that is not fixed, or -1
     * (NO_POSITION) when every row down to 0 is fixed.
     */
    private int findPrecedingNonFixedViewPosition(int lastVisibleAdapterPosition,
                                                  final FixedViewAdapter fixedViewAdapter) {
        if (fixedViewAdapter == null) {
            return lastVisibleAdapterPosition;
        }
        while (lastVisibleAdapterPosition >= 0
                && fixedViewAdapter.isFixedViewAdapterIndex(lastVisibleAdapterPosition)) {
            lastVisibleAdapterPosition--;
        }
        return lastVisibleAdapterPosition;
    }

    @Override
    public int mapPositionToIndex(final int position) {
        // The mapper receives the weakly held list as it is now, which may be null after
        // collection.
        return indexMapper.mapPositionToIndex(recyclerViewRef.get(), position);
    }

    // Returns the index offset of the adapter position, ignoring fixed position views.
    // If the ViewHolder at the adapter position is a fixed position view, no index will be
    // returned.
    private int excludeFixedViews(RecyclerView recyclerView, int adapterPosition) {
        int indexOffset = adapterPosition;
        final FixedViewAdapter fixedViewAdapter = Wrapper.Unwrapper.unwrap(FixedViewAdapter.class, recyclerView.getAdapter());
        // Without a FixedViewAdapter in the wrapper chain, position and index are the same.
        if (fixedViewAdapter != null) {
            indexOffset = fixedViewAdapter.getAdapterIndex(adapterPosition);
        }
        return indexOffset;
    }

    @Override
    public String toString() {
        return name == null ? super.toString() : name;
    }

    /**
     * Scans children from the start and returns the first one intersecting the screen, or
     * NO_POSITION for an empty section or when none do.
     */
    private int getFirstVisibleChildPosition(final ExpandingAggregateView aggregateView) {
        for (int i = 0; i < aggregateView.size(); i++) {
            if (isVisible(aggregateView.getChildView(i))) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Same scan run from the last child backward, giving the last on-screen child.
     */
    private int getLastVisibleChildPosition(final ExpandingAggregateView aggregateView) {
        for (int i = aggregateView.size() - 1; i >= 0; i--) {
            if (isVisible(aggregateView.getChildView(i))) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Null views and views that are invisible or gone never count.
     */
    private boolean isVisible(final View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The static rect is shared by all instances and overwritten on each call; intersect also
        // rewrites it, which does no harm because it is refilled first every time.
        final Rect viewRect = VIEW_RECT;
        // Start the horizontal range at the leftmost point, so views lying beyond the
        // left edge of the screen still count as visible.
        view.getGlobalVisibleRect(viewRect);
        viewRect.left = 0;
        return viewRect.intersect(screenRect);
    }

    /**
     * Attach and detach mirror each other, adding or removing the same listener instances, and
     * both notify because the set of laid-out rows changed.
     */
    private RecyclerView.OnChildAttachStateChangeListener attachmentListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(final View view) {
            if (view instanceof ScrollingTemplateView || view instanceof ScrollingTemplateViewHost) {
                ((ScrollingTemplateViewCallbacks) view).addItemVisibilityChangeListener(carouselListener);
            }
            final ExpandingAggregateView aggregateView = getAggregateView(recyclerViewRef.get(), view);
            if (aggregateView != null ) {
                addAggregateViewScrollListener(recyclerViewRef.get(), aggregateView);
                aggregateView.addExpandStateChangeListener(expandStateChangeListener);
                addCarouselListeners(aggregateView);
            }
            notifyListeners();
        }

        @Override
        public void onChildViewDetachedFromWindow(final View view) {
            if (view instanceof ScrollingTemplateView ||
                view instanceof ScrollingTemplateViewHost) {
                ((ScrollingTemplateViewCallbacks) view).removeItemVisibilityChangeListener(carouselListener);
            }
            final ExpandingAggregateView aggregateView = getAggregateView(recyclerViewRef.get(), view);
            if (aggregateView != null) {
                removeAggregateViewScrollListener(recyclerViewRef.get(), aggregateView);
                aggregateView.removeExpandStateChangeListener(expandStateChangeListener);
                removeCarouselListeners(aggregateView);
            }
            notifyListeners();
        }
    };

    /**
     * The map keeps the listener per aggregate view so removal can pass that same object to
     * removeOnScrollListener; put replaces any earlier entry for the view. With a collected parent
     * the entry is stored but nothing is registered.
     */
    private void addAggregateViewScrollListener(final RecyclerView parent, final ExpandingAggregateView aggregateView) {
        aggregateViewScrollListeners.put(aggregateView, new AggregateViewScrollListener(aggregateView));
        if (parent != null) {
            parent.addOnScrollListener(aggregateViewScrollListeners.get(aggregateView));
        }
    }

    /**
     * The lookup must come before the map entry is removed, since it supplies the instance to
     * unregister; the other order would pass null.
     */
    private void removeAggregateViewScrollListener(final RecyclerView parent, final ExpandingAggregateView aggregateView) {
        if (parent != null) {
            parent.removeOnScrollListener(aggregateViewScrollListeners.get(aggregateView));
        }
        aggregateViewScrollListeners.remove(aggregateView);
    }

    /**
     * Covers carousel children present now; when the section is itself a RecyclerView,
     * sectionRowAttachmentListener picks up carousel rows bound later.
     */
    private void addCarouselListeners(final ExpandingAggregateView aggregateView) {
        for (int i = 0; i < aggregateView.size(); i++) {
            final View childView = aggregateView.getChildView(i);
            if (childView instanceof ScrollingTemplateView) {
                ((ScrollingTemplateView) childView).addItemVisibilityChangeListener(carouselListener);
            }
        }
        if (aggregateView instanceof RecyclerView) {
            ((RecyclerView) aggregateView).addOnChildAttachStateChangeListener(sectionRowAttachmentListener);
        }
    }

    /**
     * Undoes addCarouselListeners for the same children and nested list.
     */
    private void removeCarouselListeners(final ExpandingAggregateView aggregateView) {
        for (int i = 0; i < aggregateView.size(); i++) {
            final View childView = aggregateView.getChildView(i);
            if (childView instanceof ScrollingTemplateView) {
                ((ScrollingTemplateView) childView).removeItemVisibilityChangeListener(carouselListener);
            }
        }
        if (aggregateView instanceof RecyclerView) {
            ((RecyclerView) aggregateView).removeOnChildAttachStateChangeListener(sectionRowAttachmentListener);
        }
    }

    /**
     * Only adds and removes the carousel listener on nested section rows and sends no notification
     * itself; the carousel listener and the scroll listener do that.
     */
    private final RecyclerView.OnChildAttachStateChangeListener sectionRowAttachmentListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            if (view instanceof ScrollingTemplateView) {
                ((ScrollingTemplateView) view).addItemVisibilityChangeListener(carouselListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            if (view instanceof ScrollingTemplateView) {
                ((ScrollingTemplateView) view).removeItemVisibilityChangeListener(carouselListener);
            }
        }
    };

    /**
     * Watches the outer list's scrolling for one section and notifies only when the section's
     * first or last on-screen child changes, so scrolling within an unchanged range sends nothing.
     * Both previous values start at 0, so a first scroll showing just child 0 stays silent.
     */
    private class AggregateViewScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Weak so a registered listener does not keep a section alive; once cleared, onScrolled
         * returns without doing anything.
         */
        private final WeakReference<ExpandingAggregateView> aggregateViewRef;
        private int previousFirstVisibleChildPosition;
        private int previousLastVisibleChildPosition;

        AggregateViewScrollListener(final ExpandingAggregateView aggregateView) {
            this.aggregateViewRef = new WeakReference<>(aggregateView);
        }

        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            final ExpandingAggregateView aggregateView = aggregateViewRef.get();
            if (aggregateView == null) {
                return;
            }
            final int firstVisibleChildPosition = getFirstVisibleChildPosition(aggregateView);
            final int lastVisibleChildPosition = getLastVisibleChildPosition(aggregateView);
            if (firstVisibleChildPosition != previousFirstVisibleChildPosition
                    || lastVisibleChildPosition != previousLastVisibleChildPosition) {
                previousFirstVisibleChildPosition = firstVisibleChildPosition;
                previousLastVisibleChildPosition = lastVisibleChildPosition;
                notifyListeners();
            }
        }
    }

    /**
     * Resolves a child view to its holder, then to its aggregate view; a null view gives null.
     */
    private ExpandingAggregateView getAggregateView(final RecyclerView recyclerView, final View view) {
        ExpandingAggregateView aggregateView = null;
        if (view != null) {
            final RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            aggregateView = getAggregateView(holder);
        }
        return aggregateView;
    }

    /**
     * findViewHolderForAdapterPosition gives null for positions not laid out, and the holder
     * lookup then returns null.
     */
    private ExpandingAggregateView getAggregateView(final RecyclerView recyclerView,
                                                    final int adapterPosition) {
        final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(adapterPosition);
        return getAggregateView(holder);
    }

    /**
     * Only holders wrapped by BaseFixedViewAdapter are considered. The wrapped holder is cast to
     * CardListAdapter.CardViewHolder and yields an aggregate view only when its viewBuilder
     * implements Expandable; all other holders give null.
     */
    private ExpandingAggregateView getAggregateView(final RecyclerView.ViewHolder holder) {
        ExpandingAggregateView aggregateView = null;
        if (holder instanceof BaseFixedViewAdapter.ViewHolderWrapper) {
            final CardListAdapter.CardViewHolder cardViewHolder =
                    (CardListAdapter.CardViewHolder) ((BaseFixedViewAdapter.ViewHolderWrapper) holder).unwrap();
            if (cardViewHolder != null && cardViewHolder.viewBuilder instanceof Expandable) {
                aggregateView = ((Expandable) cardViewHolder.viewBuilder).getExpandingAggregateView();
            }
        }
        return aggregateView;
    }
}
