package com.amazon.firelauncher.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.Wrapper;
import com.amazon.firelauncher.utils.InconsistencyDiagnostics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Adapter that decorates another adapter to allow for "fixed views" to be added at specific indices.
 */
public abstract class BaseFixedViewAdapter<
        VH extends RecyclerView.ViewHolder,
        A extends RecyclerView.Adapter<VH> & UnbindingAdapter<VH>>
        extends RecyclerView.Adapter<BaseFixedViewAdapter.ViewHolderWrapper<VH>>
        implements FixedViewAdapter<BaseFixedViewAdapter.ViewHolderWrapper<VH>, A> {

    /**
     * -1 means no valid index.
     */
    public static final int INVALID_ADAPTER_INDEX = RecyclerView.NO_POSITION;

    private final Map<String, FixedViewAdapter.InternalFixedViewBuilder> fixedViewBuilders = new HashMap<>();

    private final Map<String, List<HideableViews.Listener>> displayListeners = new HashMap<>();

    private final List<UnbindingAdapter.Callbacks<ViewHolderWrapper<VH>>> callbacks = new ArrayList<>();

    private final A adapter;
    private final String tag;

    // Layout positions are offset by the number of fixed views to be visible in the list
    private int visibleFixedViews = 0;

    // View type is used to identify which type of fixed a particular view is
    private int viewTypeIndex = 0xBEEF;

    // Remembers this adapter's size as of the last notification it sent
    private int countAtLastNotification = -1;

    protected BaseFixedViewAdapter(final A adapter, final String tag) {
        this.adapter = adapter;
        this.tag = tag;

        // Set up callbacks.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Any wrapped change can move fixed positions that depend on size, so only a full
                // refresh is forwarded.
                InconsistencyDiagnostics.log(BaseFixedViewAdapter.this, "$.onChanged: " + countAtLastNotification + " -> " + getItemCount());
                BaseFixedViewAdapter.this.internalNotifyDataSetChanged();
            }

            // Payload notifications from the wrapped adapter also arrive here through the
            // observer's default payload method, so payloads are not passed on.
            @Override
            public void onItemRangeChanged(final int positionStart, final int itemCount) {
                final int recyclerPositionStart = getRecyclerViewIndex(positionStart);
                // The last item is mapped and 1 is added, so fixed views interleaved in the range
                // are counted and rebound too. Example: fixed {3}, adapter 2..3 maps to 2..4, a
                // count of 3.
                final int recyclerEndPosition = getRecyclerViewIndex(positionStart + itemCount - 1) + 1;
                final int recyclerItemCount = recyclerEndPosition - recyclerPositionStart;

                InconsistencyDiagnostics.log(BaseFixedViewAdapter.this, "$.onItemRangeChanged: " + countAtLastNotification + " -> " + getItemCount());
                BaseFixedViewAdapter.this.internalNotifyItemRangeChanged(recyclerPositionStart, recyclerItemCount);

            }

            @Override
            public void onItemRangeInserted(final int positionStart, final int itemCount) {
                // The wrapped adapter already holds the new items when this fires, so subtracting
                // gives the size before insertion. Fixed positions can depend on that size.
                final int originalCount = getItemCount() - itemCount;

                // this is a bit tricky
                // we do sense checks to see if the range is even coherent.
                if (insertionAffectsFixedItems(positionStart, itemCount, getFixedPositions(originalCount), getFixedPositions())) {
                    // if we can't safely notifyItemRangeInserted, notifyDataSetChanged
                    InconsistencyDiagnostics.log(BaseFixedViewAdapter.this, "$.onItemRangeInserted: " + countAtLastNotification + " -> " + getItemCount());
                    BaseFixedViewAdapter.this.internalNotifyDataSetChanged();
                } else {
                    // if we can, notify normal insertion
                    InconsistencyDiagnostics.log(BaseFixedViewAdapter.this, "$.onItemRangeInserted +" + itemCount + ": " + countAtLastNotification + " -> " + getItemCount());
                    // The count is passed unchanged because the check above rules out a fixed view
                    // inside the inserted range.
                    BaseFixedViewAdapter.this.internalNotifyItemRangeInserted(getRecyclerViewIndex(positionStart), itemCount);
                }
            }

            @Override
            public void onItemRangeRemoved(final int positionStart, final int itemCount) {
                // this is a bit tricky
                // we do sense checks to see if the range is even coherent.
                final SortedSet<Integer> fixedPositions = getFixedPositions(getItemCount() + itemCount);

                // deletion is the same as insertion, but flipped! the newer count is now how many the older count was
                if (insertionAffectsFixedItems(positionStart, itemCount, getFixedPositions(), fixedPositions)) {
                    // if we can't safely notifyItemRangeRemoved, notifyDataSetChanged
                    InconsistencyDiagnostics.log(BaseFixedViewAdapter.this, "$.onItemRangeRemoved: " + countAtLastNotification + " -> " + getItemCount());
                    BaseFixedViewAdapter.this.internalNotifyDataSetChanged();
                }
                else {
                    // if we can, notify normal removal
                    InconsistencyDiagnostics.log(BaseFixedViewAdapter.this, "$.onItemRangeRemoved -" + itemCount + ": " + countAtLastNotification + " -> " + getItemCount());
                    // Current fixed positions work for the start index because the check
                    // guarantees that fixed views before the range did not move.
                    BaseFixedViewAdapter.this.internalNotifyItemRangeRemoved(getRecyclerViewIndex(positionStart), itemCount);
                }
            }

            @Override
            public void onItemRangeMoved(final int fromPosition, final int toPosition, final int itemCount) {
                final SortedSet<Integer> fixedPositions = getFixedPositions();

                // get the actual positions
                final int recyclerFromStart = getRecyclerViewIndex(fromPosition, fixedPositions);
                final int recyclerFromEnd = getRecyclerViewIndex(fromPosition + itemCount - 1, fixedPositions) + 1;
                final int recyclerToStart = getRecyclerViewIndex(toPosition, fixedPositions);
                final int recyclerToEnd = getRecyclerViewIndex(toPosition + itemCount - 1, fixedPositions) + 1;


                // The initial values are always overwritten by one of the branches below.
                int recyclerMin = -1;
                int recyclerMax = -1;
                int moveFrom;
                int moveTo;

                // The span runs from the earlier start to the later end. For a forward move items
                // leave the low end, and for a backward move they leave the high end.
                if (recyclerFromStart < recyclerToStart) {
                    recyclerMin = recyclerFromStart;
                    recyclerMax = recyclerToEnd - 1;
                    moveFrom = recyclerMin;
                    moveTo = recyclerMax;
                }
                else {
                    recyclerMin = recyclerToStart;
                    recyclerMax = recyclerFromEnd - 1;
                    moveFrom = recyclerMax;
                    moveTo = recyclerMin;
                }

                // subSet excludes its upper bound, hence the +1 so that recyclerMax itself is
                // checked.
                int fixedPositionsInRange = fixedPositions.subSet(recyclerMin, recyclerMax + 1).size();


                if (fixedPositionsInRange > 0) {
                    // if we can't safely notifyItemMoved, notifyDataSetChanged
                    InconsistencyDiagnostics.log(BaseFixedViewAdapter.this, "$.onItemRangeMoved (fixed): " + countAtLastNotification + " -> " + getItemCount());
                    BaseFixedViewAdapter.this.internalNotifyDataSetChanged();
                }
                else {
                    // if we can, notify normal move
                    // moving one item per call, itemCount times, shifts the whole range
                    InconsistencyDiagnostics.log(BaseFixedViewAdapter.this, "$.onItemRangeMoved (no fixed): " + countAtLastNotification + " -> " + getItemCount());

                    // Repeating a single-step move from one end of the span to the other shifts
                    // the whole block. Example: from 2 to 5 with count 2 moves 2 -> 6 twice,
                    // turning a2..a6 into a4, a5, a6, a2, a3.
                    for (int itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
                        BaseFixedViewAdapter.this.internalNotifyItemMoved(moveFrom, moveTo);
                    }
                }
            }

            // Maps the changed range through the fixed positions at the larger size and checks
            // that no fixed view falls inside it. Fixed views before the range must not move, and
            // those after it must shift by exactly itemCount. Any other case needs a full refresh.
            private boolean insertionAffectsFixedItems(
                    final int startingPosition,
                    final int itemCount,
                    final SortedSet<Integer> originalFixedPositions,
                    final SortedSet<Integer> updatedFixedPositions
            ) {
                final int fixedRangeMin = getRecyclerViewIndex(startingPosition, updatedFixedPositions);
                final int fixedRangeMax = getRecyclerViewIndex(startingPosition + itemCount - 1, updatedFixedPositions);

                // A mapped span wider than itemCount means a fixed view sits inside the range.
                // Example: updated fixed {3}, insert at 2 with count 2 maps to 2..4, a span of 3 >
                // 2.
                if ((fixedRangeMax + 1) - fixedRangeMin > itemCount) {
                    return true;
                }
                else {
                    final Iterator<Integer> originalIterator = originalFixedPositions.iterator();
                    final Iterator<Integer> updatedIterator = updatedFixedPositions.iterator();

                    while (originalIterator.hasNext() && updatedIterator.hasNext()) {
                        final int oldIndex = originalIterator.next();
                        final int newIndex = updatedIterator.next();

                        if (oldIndex < fixedRangeMin) {
                            if (oldIndex != newIndex) {
                                return true;
                            }
                        }
                        else {
                            // A fixed view at or after the range must move by exactly the inserted
                            // count, e.g. old 3 with 2 inserted must become 5.
                            if (oldIndex != (newIndex - itemCount)) {
                                return true;
                            }
                        }
                    }
                    // if they aren't both done
                    return originalIterator.hasNext() || updatedIterator.hasNext();
                }
            }
        });

        // This observer watches this adapter's own notifications, including the translated ones,
        // and records the count for the diagnostic logs only.
        this.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                BaseFixedViewAdapter.this.countAtLastNotification = BaseFixedViewAdapter.this.getItemCount();
            }

            @Override
            public void onItemRangeChanged(final int positionStart, final int itemCount) {
                BaseFixedViewAdapter.this.countAtLastNotification = BaseFixedViewAdapter.this.getItemCount();
            }

            @Override
            public void onItemRangeChanged(final int positionStart, final int itemCount, final Object payload) {
                BaseFixedViewAdapter.this.countAtLastNotification = BaseFixedViewAdapter.this.getItemCount();
            }

            @Override
            public void onItemRangeInserted(final int positionStart, final int itemCount) {
                BaseFixedViewAdapter.this.countAtLastNotification = BaseFixedViewAdapter.this.getItemCount();
            }

            @Override
            public void onItemRangeRemoved(final int positionStart, final int itemCount) {
                BaseFixedViewAdapter.this.countAtLastNotification = BaseFixedViewAdapter.this.getItemCount();
            }

            @Override
            public void onItemRangeMoved(final int fromPosition, final int toPosition, final int itemCount) {
                BaseFixedViewAdapter.this.countAtLastNotification = BaseFixedViewAdapter.this.getItemCount();
            }
        });
    }

    @Override
    public A unwrap() {
        return adapter;
    }

    @Override
    public ViewHolderWrapper<VH> onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // for wrapped views, return the wrapped view holder
        // for fixed views, defer to their view builder
        final FixedViewAdapter.ViewBuilder viewBuilder = getViewBuilder(viewType);

        // Fixed holders wrap a bare view and carry a null inner holder.
        return (viewBuilder != null)
                ? new ViewHolderWrapper<>(viewBuilder.createView(parent))
                : new ViewHolderWrapper<>(adapter.onCreateViewHolder(parent, viewType));
    }

    @Override
    public void onBindViewHolder(final ViewHolderWrapper<VH> viewHolder, final int position) {
        // DO NOT use getRecyclerViewIndex() here!

        // Call pre callbacks
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            // Walking backwards by index lets a callback remove itself during the pass without
            // skipping another entry or throwing.
            callbacks.get(i).onPreBindViewHolder(viewHolder, position);
        }

        // Bind view
        final FixedViewAdapter.ViewBuilder viewBuilder = getViewBuilderForPosition(position);
        if (viewBuilder != null) {
            viewBuilder.bindView(viewHolder.itemView);
        } else {
            // getAdapterIndex maps the position into the wrapped adapter's range
            adapter.onBindViewHolder(viewHolder.viewHolder, getAdapterIndex(position));
        }

        // Call post callbacks
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            callbacks.get(i).onPostBindViewHolder(viewHolder, position);
        }
    }

    @Override
    public int getItemViewType(final int position) {
        final InternalFixedViewBuilder viewBuilder = getViewBuilderForPosition(position);
        return viewBuilder == null
            ? adapter.getItemViewType(getAdapterIndex(position))
            : viewBuilder.getViewType();
    }

    @Override
    public int getItemCount() {
        // visibleFixedViews must equal the number of displayed builders, or positions and counts
        // disagree.
        return adapter.getItemCount() + visibleFixedViews;
    }

    @Override
    public void addCallbacks(final UnbindingAdapter.Callbacks<ViewHolderWrapper<VH>> callbacks) {
        this.callbacks.add(callbacks);
    }

    @Override
    public void removeCallbacks(final UnbindingAdapter.Callbacks<ViewHolderWrapper<VH>> callbacks) {
        this.callbacks.remove(callbacks);
    }

    @Override
    public void tearDown() {
        adapter.tearDown();
    }

    @Override
    public int getNonFixedViewCount() {
        return adapter.getItemCount();
    }

    /**
     * Pass-through to underlying adapter
     * @param holder ViewHolder to recycle
     */
    @Override
    public void onViewRecycled(final ViewHolderWrapper<VH> holder) {
        // Fixed views have no inner holder, so the wrapped adapter sees only its own holders.
        if (holder.viewHolder != null) {
            adapter.onViewRecycled(holder.viewHolder);
        }
    }

    /**
     * Pass-through to underlying adapter
     * @param holder ViewHolder being attached
     */
    @Override
    public void onViewAttachedToWindow(final ViewHolderWrapper<VH> holder) {
        if (holder.viewHolder != null) {
            adapter.onViewAttachedToWindow(holder.viewHolder);
        }
    }

    /**
     * Pass-through to underlying adapter
     * @param holder ViewHolder being detached
     */
    @Override
    public void onViewDetachedFromWindow(final ViewHolderWrapper<VH> holder) {
        if (holder.viewHolder != null) {
            adapter.onViewDetachedFromWindow(holder.viewHolder);
        }
    }

    /**
     * Pass-through to underlying adapter if this is not a fixed view
     * @param holder ViewHolder being unbound
     */
    @Override
    public void onUnbindViewHolder(final ViewHolderWrapper<VH> holder) {
        // Call pre callbacks
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            callbacks.get(i).onPreUnbindViewHolder(holder);
        }

        // Call unbind on wrapped ViewHolder
        if (holder.viewHolder != null) {
            adapter.onUnbindViewHolder(holder.viewHolder);
        }

        // Call post callbacks
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            callbacks.get(i).onPostUnbindViewHolder(holder);
        }
    }

    /**
     * Add a new "fixed view" to this adapter
     *
     * @param id the identifier with which the view should be retrieved/displayed/hidden
     * @param viewBuilder the object that will be used to create/bind the view
     * @param placement Where in the adapter the view should be placed relative to existing entries
     */
    @Override
    public void addFixedView(final String id, final ViewBuilder viewBuilder, final FixedViewAdapter.FixedPosition placement) {
        final int originalCount = getItemCount();
        // Every added builder takes a new view type, counting up from the start value, and starts
        // displayed. Wrapped view types must not collide with these values, or onCreateViewHolder
        // treats them as fixed.
        fixedViewBuilders.put(id, new SimpleInternalFixedViewBuilder(id, viewBuilder, placement, viewTypeIndex++, true));
        ++visibleFixedViews;
        InconsistencyDiagnostics.logStack(this, "add " + id + ": " + originalCount + "(" + countAtLastNotification + ") -> " + getItemCount());
        // A full refresh is used because the new view can shift other fixed positions that are
        // computed from the size.
        notifyDataSetChanged();
    }

    /**
     * Returns {@code true} iff the view is currently displayed.
     *
     * @param id The view to check
     * @return True iff the view is displayed
     */
    @Override
    public boolean isViewDisplayed(final String id) {
        final InternalFixedViewBuilder viewBuilder = fixedViewBuilders.get(id);

        return viewBuilder != null && viewBuilder.isDisplayed();
    }

    /**
     * Show the view with the given id, notifying any listeners if the view is not already displayed.
     *
     * @param id The id of the view to show.
     *
     * @throws IllegalStateException If the given identifier has not been added to this adapter
     */
    @Override
    public void showView(final String id) {
        if (FireLog.isLoggable(tag, FireLog.INFO)) {
            FireLog.i(tag, String.format("Showing fixed view %s", id));
        }

        // Listeners hear only about real state changes; showing an unregistered id throws
        // IllegalStateException.
        if (setDisplayed(id, true)) {
            notifyListeners(id, true);
        }
    }

    /**
     * Hide the view with the given id, notifying any listeners if the view is displayed.
     *
     * @param id The id of the view to hide.
     */
    @Override
    public void hideView(final String id) {
        if (FireLog.isLoggable(tag, FireLog.INFO)) {
            FireLog.i(tag, String.format("Hiding fixed view %s", id));
        }
        // An unregistered id is ignored here rather than throwing.
        if (setDisplayed(id, false)) {
            notifyListeners(id, false);
        }
    }

    /**
     * Register the given listener to be notified when the display state of the view with the given id changes.
     *
     * @param id The id of the view whose state you wish to observe
     * @param observer The listener to notify
     *
     * @see #unregisterListener(String, com.amazon.firelauncher.view.HideableViews.Listener) to unregister the listener
     */
    @Override
    public void registerListener(final String id, final HideableViews.Listener observer) {
        final List<HideableViews.Listener> listeners;
        if (displayListeners.containsKey(id)) {
            listeners = displayListeners.get(id);
        } else {
            listeners = new ArrayList<>();
        }

        // The same observer can be added more than once.
        listeners.add(observer);
        displayListeners.put(id, listeners);
    }

    /**
     * Unregister the given listener to no longer be notified when the display state of the view with the given id changes.
     *
     * @param id The id of the view whose state you wish to observe
     * @param observer The listener to remove
     *
     * @see #registerListener(String, com.amazon.firelauncher.view.HideableViews.Listener) to register the listener
     */
    @Override
    public void unregisterListener(final String id, final HideableViews.Listener observer) {
        if (displayListeners.containsKey(id)) {
            // Removes one occurrence only, and the possibly empty list stays in the map.
            displayListeners.get(id).remove(observer);
        }
    }

    /**
     * Retrieve the {@link FixedViewAdapter.ViewBuilder} for the view with the specified view type
     *
     * @param viewBuilderType the view type of the view builder to retrieve
     * @return the appropriate view builder, or {@code null} if the viewBuilderType does not represent a known fixed view
     */
    private FixedViewAdapter.InternalFixedViewBuilder getViewBuilder(final int viewBuilderType) {
        for (InternalFixedViewBuilder viewBuilder : fixedViewBuilders.values()) {
            if (viewBuilder.getViewType() == viewBuilderType) {
                return viewBuilder;
            }
        }

        return null;
    }

    /**
     * Retrieve the {@link FixedViewAdapter.ViewBuilder} for the view at the specified position
     *
     * @param position the position in the adapter of the view builder to retrieve
     * @return the appropriate view builder, or {@code null} if the position corresponds to a non-fixed view
     */
    private FixedViewAdapter.InternalFixedViewBuilder getViewBuilderForPosition(final int position) {
        final int originalCount = getItemCount();

        for (InternalFixedViewBuilder viewBuilder : fixedViewBuilders.values()) {
            // Scans in HashMap order; only displayed builders can claim a position.
            if (viewBuilder.isDisplayed() && position == viewBuilder.getPosition(originalCount)) {
                return viewBuilder;
            }
        }

        return null;
    }

    /**
     * Returns the effective adapter index for the given adjusted position
     *
     * @param adjustedPosition The position in this adapter
     * @return The position in the wrapped adapter that corresponds to that adjusted position
     */
    @Override
    public int getAdapterIndex(final int adjustedPosition) {
        if (adjustedPosition != RecyclerView.NO_POSITION) {
            // subSet(0, p) counts the fixed positions strictly before p. Example: fixed {0, 3} and
            // position 4 give 2, so wrapped index 2.
            final int displayedFixedViewCount = getFixedPositions().subSet(0, adjustedPosition).size();

            final int adjusted = adjustedPosition - displayedFixedViewCount;

            // Positions past the end clamp to the last wrapped item. With an empty wrapped adapter
            // this returns -1.
            return adjusted < adapter.getItemCount() ? adjusted : adapter.getItemCount() - 1;
        }

        return RecyclerView.NO_POSITION;
    }

    public int getRecyclerViewIndex(final int adapterIndex) {
        return getRecyclerViewIndex(adapterIndex, getFixedPositions());
    }

    /**
     * Returns {@code true} iff the given position corresponds to a fixed view.
     *
     * @param position The position in this adapter.
     * @return {@code true} iff the given position corresponds to a fixed view.
     */
    @Override
    public boolean isFixedViewAdapterIndex(final int position) {
        return getFixedPositions().contains(position);
    }

    private int getRecyclerViewIndex(final int adapterIndex, final SortedSet<Integer> fixedPositions) {
        if (adapterIndex == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        int effectiveIndex = adapterIndex;
        // Each fixed position at or before the running index pushes it one further, and the ++ in
        // the loop header applies that shift. Example: fixed {0, 3}, adapter index 2 gives 2 -> 3
        // (past 0) -> 4 (past 3), so the layout is fixed, a0, a1, fixed, a2.
        for (final Iterator<Integer> iterator = fixedPositions.iterator(); iterator.hasNext(); ++effectiveIndex) {
            final int i = iterator.next();

            if (i > effectiveIndex) {
                break;
            }
        }

        return effectiveIndex;
    }

    private boolean setDisplayed(final String id, final boolean newDisplayedValue) {
        // An unknown id reads as hidden, so hiding it is a silent no-op while showing it throws
        // below.
        if (isViewDisplayed(id) == newDisplayedValue) {
            return false;
        }

        final int originalCount = getItemCount();

        final InternalFixedViewBuilder viewBuilder = fixedViewBuilders.get(id);
        if (viewBuilder == null) {
            throw new IllegalStateException(String.format("View builder with id %s is not registered", id));
        }

        // The removal index is taken at the current count, before the builder flips and the counter
        // changes.
        final int index = viewBuilder.getPosition(getItemCount());
        viewBuilder.setDisplayed(newDisplayedValue);
        if (newDisplayedValue) {
            ++visibleFixedViews;
            InconsistencyDiagnostics.logStack(this, "show " + id + ": " + originalCount + "(" + countAtLastNotification + ") -> " + getItemCount());

            // The counter is updated before notifying, so getItemCount already matches the count
            // that RecyclerView expects after the insertion.
            notifyItemInserted(viewBuilder.getPosition(getItemCount()));
        } else {
            --visibleFixedViews;
            InconsistencyDiagnostics.logStack(this, "hide " + id + ": " + originalCount + "(" + countAtLastNotification + ") -> " + getItemCount());

            notifyItemRemoved(index);
        }

        return true;
    }

    private SortedSet<Integer> getFixedPositions() {
        return getFixedPositions(getItemCount());
    }

    /**
     * Fixed positions depend on total size, so callers pass the size the layout had at the moment
     * in question. Displayed builders must resolve to distinct positions, because the set
     * collapses duplicates.
     */
    private SortedSet<Integer> getFixedPositions(final int itemCount) {
        final SortedSet<Integer> fixedPositions = new TreeSet<>();

        for (final InternalFixedViewBuilder viewBuilder : fixedViewBuilders.values()) {
            if (viewBuilder.isDisplayed()) {
                fixedPositions.add(viewBuilder.getPosition(itemCount));
            }
        }
        return fixedPositions;
    }

    private void notifyListeners(final String id, final boolean isVisible) {
        if (displayListeners.containsKey(id)) {
            final List<HideableViews.Listener> listeners = displayListeners.get(id);
            // Walking backwards lets a listener unregister itself while being notified. A listener
            // registered twice is called twice.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onDisplayChanged(id, isVisible);
            }
        }
    }

    /**
     * These forward already-translated positions to this adapter's own observers.
     */
    void internalNotifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    void internalNotifyItemRangeChanged(int positionStart, int itemCount) {
        super.notifyItemRangeChanged(positionStart, itemCount);
    }

    void internalNotifyItemRangeInserted(int positionStart, int itemCount) {
        super.notifyItemRangeInserted(positionStart, itemCount);
    }

    void internalNotifyItemRangeRemoved(int positionStart, int itemCount) {
        super.notifyItemRangeRemoved(positionStart, itemCount);
    }

    void internalNotifyItemMoved(final int fromPosition, final int toPosition) {
        super.notifyItemMoved(fromPosition, toPosition);
    }

    // ==== VIEW HOLDER WRAPPER ==== //


    public static class ViewHolderWrapper<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.ViewHolder
        implements Wrapper<VH>
    {
        /**
         * Null when the holder belongs to a fixed view.
         */
        public final VH viewHolder;

        /**
         * Used for fixed views; viewHolder stays null, and unwrap returns null for them.
         */
        public ViewHolderWrapper(final View view) {
            super(view);

            viewHolder = null;
        }

        public ViewHolderWrapper(final VH viewHolder) {
            super(viewHolder.itemView);

            this.viewHolder = viewHolder;
        }

        @Override
        public VH unwrap() {
            return viewHolder;
        }
    }

    // ==== INTERNAL INNER CLASSES ==== //
    private class SimpleInternalFixedViewBuilder implements FixedViewAdapter.InternalFixedViewBuilder {
        private final String id;
        private final ViewBuilder viewBuilder;
        private final FixedPosition position;
        private final int viewType;
        private boolean isDisplayed;

        /**
         * Simple constructor that explicitly sets all fields
         * Construct an instance of this class with the given view creator and binder
         *
         * @param id          The identifier for this view
         * @param viewBuilder Object that will be used to create the view when it is displayed
         * @param position    position of this view in relation to others in this adapter
         * @param viewType    unique ID for this view
         * @param isDisplayed true if the view should start visible
         */
        SimpleInternalFixedViewBuilder(
                final String id,
                final ViewBuilder viewBuilder,
                final FixedPosition position,
                final int viewType,
                final boolean isDisplayed)
        {
            this.id = id;
            this.viewBuilder = viewBuilder;
            this.position = position;
            this.viewType = viewType;
            this.isDisplayed = isDisplayed;
        }

        @Override
        public int getViewType() {
            return viewType;
        }

        @Override
        public boolean isDisplayed() {
            return isDisplayed;
        }

        @Override
        public void setDisplayed(final boolean newDisplayedValue) {
            isDisplayed = newDisplayedValue;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public View createView(final ViewGroup parent) {
            return viewBuilder.createView(parent);
        }

        @Override
        public void bindView(final View view) {
            viewBuilder.bindView(view);
        }

        @Override
        public int getPosition(final int currentAdapterSize) {
            // The whole builder map, hidden builders included, is passed along, so a placement can
            // depend on the other fixed views.
            return position.getPosition(currentAdapterSize, fixedViewBuilders);
        }
    }
}
