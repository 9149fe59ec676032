package com.amazon.firecard.view.widget;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * A Compacting linear layout, that packs in as many views as possible, scaling contents appropriately to fit.
 * <p>
 * The children are scaled down to a common height and then shrunk along the layout axis so that as many items
 * as possible fit into the available space.
 */
public class CompactingLayoutManager extends RecyclerView.LayoutManager implements LinearVisibilityLayoutManager {

    /**
     * Align items vertically.
     */
    public static final int VERTICAL = RecyclerView.VERTICAL;
    /**
     * Align items horizontally.
     */
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;

    /**
     * Dictates the lane items align towards.
     */
    public enum Gravity {
        START,
        END,
        MIDDLE
    }

    /**
     * Helper to abstract horizontal versus vertical.
     */
    @NonNull
    private final OrientationHelper orientationHelper;

    private final int orientation;
    @NonNull private final Gravity gravity;

    // Cache of measured views to avoid double measuring.
    @NonNull
    private final List<View> measuredViews = new ArrayList<>();

    // State of the layout
    private final List<ChildLayoutState> childLayoutStates = new ArrayList<>();

    /**
     * State of a View, which maintains is last measured size, and if it is presently visible.
     */
    private static final class ChildLayoutState {

        // View's last measured size.
        final Point size = new Point(-1, -1);
        /**
         * Set only for the prefix of items chosen in measureChildren.
         */
        boolean isVisible = false;

        // Returns true if the measured state is not known.
        boolean needsMeasure() {
            // -1 in either axis marks an unknown size, both at creation and after invalidate().
            return size.x < 0 || size.y < 0;
        }

        void invalidate() {
            size.set(-1, -1);
        }
    }

    /**
     * Reused on every layout pass to hold that copy of the scrap list.
     */
    private final List<RecyclerView.ViewHolder> viewsToRecycle = new ArrayList<>();

    /**
     * Constructor for CompactingLayoutManager
     *
     * @param orientation                 Layout Orientation
     * @param width                       The width in pixels of the layout
     * @param height                      The height in pixels of the layout
     * @param gravity                     Determines where the views are aligned in the other axis
     */
    public CompactingLayoutManager(int orientation, int width, int height, @NonNull final Gravity gravity) {
        super();
        orientationHelper = OrientationHelper.createOrientationHelper(this, orientation, width, height);
        this.orientation = orientation;
        this.gravity = gravity;
    }

    public CompactingLayoutManager(int width, int height) {
        this(HORIZONTAL, width, height, Gravity.END);
    }

    public CompactingLayoutManager(int orientation, int width, int height) {
        this(orientation, width, height, Gravity.END);
    }

    public CompactingLayoutManager(int width, int height, @NonNull final Gravity gravity) {
        this(HORIZONTAL, width, height, gravity);
    }

    /**
     * Same parameters for both orientations: wrap along the width, fill the height.
     */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // Maximum space to give to the contents of this viewholder.
        final int heightMode = View.MeasureSpec.getMode(orientationHelper.getMeasureSpecInOther(widthSpec, heightSpec));

        final int maxWidth = View.MeasureSpec.getSize(orientationHelper.getMeasureSpec(widthSpec, heightSpec));
        final int maxHeight = View.MeasureSpec.getSize(orientationHelper.getMeasureSpecInOther(widthSpec, heightSpec));
        final int width = maxWidth - orientationHelper.getStartPadding() - orientationHelper.getEndPadding();
        final int height = maxHeight - orientationHelper.getStartPaddingInOther()
            - orientationHelper.getEndPaddingInOther();
        recycler.clear();
        measureChildren(recycler, state, width, height);
        // onMeasure only needs the sizes. Recycling the views leaves measuredViews empty, so
        // onLayoutChildren fetches fresh views unless it re-measures itself.
        for (int i = measuredViews.size() - 1; i >= 0; i--) {
            recycler.recycleView(measuredViews.remove(i));
        }

        // The height needed is the height of the tallest visible child.
        int totalHeight = 0;
        for (int i = 0; i < childLayoutStates.size(); ++i) {
            final ChildLayoutState childLayoutState = childLayoutStates.get(i);
            if (childLayoutState.isVisible && childLayoutState.size.y > totalHeight) {
                totalHeight = childLayoutState.size.y;
            }
        }
        // In UNSPECIFIED mode the height of the tallest visible child is kept.
        if (heightMode == View.MeasureSpec.EXACTLY) {
            // Keep the exact height.
            totalHeight = maxHeight;
        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            // Confine height to max height if larger than minimum we can use.
            totalHeight = Math.min(maxHeight, totalHeight);
        }
        orientationHelper.setMeasuredDimension(maxWidth, totalHeight);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Re-measure on the first layout, when an adapter callback has reset a visible child's
        // size, or when the item structure changed. Otherwise the sizes from the last measure pass
        // are reused.
        boolean invalidateMeasure = childLayoutStates.isEmpty();
        for (int i = 0; i < childLayoutStates.size(); ++i) {
            final ChildLayoutState layoutState = childLayoutStates.get(i);
            if (layoutState.isVisible && layoutState.needsMeasure()) {
                invalidateMeasure = true;
                break;
            }
        }
        invalidateMeasure = invalidateMeasure || state.didStructureChange();

        // All children go to scrap first; the ones laid out again are taken back from the recycler
        // below.
        this.detachAndScrapAttachedViews(recycler);

        // Width to the layout under control.
        int totalSpace = orientationHelper.getTotalSpace();
        int totalHeight = orientationHelper.getTotalSpaceInOther();

        boolean isUsingMeasuredViews = false;
        if (invalidateMeasure) {
            measureChildren(recycler, state, totalSpace, totalHeight);
            isUsingMeasuredViews = true;
        }

        // Space already used along the layout axis.
        int offset = 0;
        for (int i = 0; i < childLayoutStates.size(); i++) {
            final ChildLayoutState childLayoutState = childLayoutStates.get(i);
            if (!childLayoutState.isVisible) {
                continue;
            }
            View child;
            if (isUsingMeasuredViews) {
                child = measuredViews.get(i);
            } else {
                child = recycler.getViewForPosition(i);
                recycler.bindViewToPosition(child, i);
            }

            // Forces the view to the compacted size computed in measureChildren.
            child.measure(
                View.MeasureSpec.makeMeasureSpec(childLayoutState.size.x, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(childLayoutState.size.y, View.MeasureSpec.EXACTLY));
            this.addView(child);
            int width = orientationHelper.getDecoratedMeasurement(child);
            int height = orientationHelper.getDecoratedMeasurementInOther(child);
            final int start;
            final int end;
            // Only horizontal LTR fills from the start. RTL and vertical layouts pack from the
            // end, e.g. with totalSpace 1000, a first child of width 300 spans 700..1000.
            if (orientation == HORIZONTAL && getLayoutDirection() == ViewCompat.LAYOUT_DIRECTION_LTR) {
                start = offset;
                end = offset + width;
            } else {
                end = totalSpace - offset;
                start = end - width;
            }

            // Position in the other axis, according to the gravity.
            final int extraHeight = totalHeight - height;
            final int top;
            final int bottom;
            if (gravity == Gravity.START) {
                top = 0;
                bottom = height;
            } else if (gravity == Gravity.END) {
                top = extraHeight;
                bottom = totalHeight;
            } else if (gravity == Gravity.MIDDLE) {
                // An odd leftover puts the extra pixel on the end side while keeping the child's
                // height. E.g. extraHeight 5 gives top 2 and bottom totalHeight - 3.
                top = extraHeight / 2;
                bottom = totalHeight - (int) Math.ceil(extraHeight / 2.0f);
            } else {
                throw new RuntimeException("Bad gravity: " + gravity);
            }

            if (orientation == HORIZONTAL) {
                this.layoutDecorated(child, start, top, end, bottom);
            } else {
                // In vertical mode the other axis is horizontal, so the gravity offsets become
                // left/right and start/end become top/bottom.
                this.layoutDecorated(child, top, start, bottom, end);
            }
            offset += width;
        }
        if (isUsingMeasuredViews) {
            measuredViews.clear();
        }

        // Properly recycle any scrapped child views remaining in the Recycler.
        // They may have been scrapped but not re-added.
        viewsToRecycle.clear();
        // Recycling a scrapped view removes it from the live scrap list, so the loop runs over a
        // copy.
        viewsToRecycle.addAll(recycler.getScrapList());
        for (int i = 0; i < viewsToRecycle.size(); ++i) {
            recycler.recycleView(viewsToRecycle.get(i).itemView);
        }
        viewsToRecycle.clear();
        orientationHelper.onLayoutComplete();
    }

    /**
     * Measures children Views.  This builds an internal list of the Views that make up the rows
     * and avoids re-measuring.
     *
     * @param recycler  recycler
     * @param state     state
     * @param maxWidth  Maximum space given this viewholder
     * @param maxHeight Maximum height given this viewholder
     */
    private void measureChildren(RecyclerView.Recycler recycler, RecyclerView.State state, int maxWidth, int maxHeight) {
        // Visible children are always a prefix 0..k of adapter positions, and measuredViews holds
        // their views in the same order, so index i refers to the same item in both lists.
        measuredViews.clear();
        for (int i = 0; i < childLayoutStates.size(); ++i) {
            childLayoutStates.get(i).isVisible = false;
        }

        // Number of items to consider for this layout operation.
        final int numItems = state.isPreLayout() ? state.getItemCount() : this.getItemCount();
        int childWidth = 0;
        for (int i = 0; i < numItems; i++) {
            View child = recycler.getViewForPosition(i);
            recycler.bindViewToPosition(child, i);
            orientationHelper.measureChild(child, 0, 0);
            measuredViews.add(child);
            final ChildLayoutState childLayoutState;
            // States are created on demand and never removed, so the list can be longer than the
            // item count. Entries past the measured prefix keep isVisible false.
            if (i >= childLayoutStates.size()) {
                childLayoutState = new ChildLayoutState();
                childLayoutStates.add(childLayoutState);
            } else {
                childLayoutState = childLayoutStates.get(i);
            }
            childLayoutState.size.set(
                orientationHelper.getMeasurement(child),
                orientationHelper.getMeasurementInOther(child));
            childLayoutState.isVisible = true;

            childWidth += orientationHelper.getDecoratedMeasurement(child);
            // The child that reaches or crosses maxWidth is still included, and the width scaling
            // below removes the overflow. Later items stay invisible.
            if (childWidth >= maxWidth) {
                break;
            }
        }

        int bestHeight = 0;
        for (int i = 0; i < childLayoutStates.size(); ++i) {
            final ChildLayoutState childLayoutState = childLayoutStates.get(i);
            if (!childLayoutState.isVisible) {
                continue;
            }
            if (childLayoutState.size.y > bestHeight) {
                bestHeight = childLayoutState.size.y;
            }
        }
        if (bestHeight > maxHeight) {
            bestHeight = maxHeight;
        }
        childWidth = 0;

        // Resize children down to meet the best height.
        for (int i = 0; i < childLayoutStates.size(); ++i) {
            final ChildLayoutState childLayoutState = childLayoutStates.get(i);
            if (!childLayoutState.isVisible) {
                continue;
            }
            // Brings every visible child to bestHeight and keeps its aspect ratio, so shorter
            // children are scaled up. E.g. 200x100 with bestHeight 50 becomes 100x50.
            final float scale = childLayoutState.size.y == 0 ? 1.0f : (float)bestHeight / childLayoutState.size.y;
            final int newWidth = Math.round(childLayoutState.size.x * scale);
            final int newHeight = Math.round(childLayoutState.size.y * scale);
            childLayoutState.size.set(newWidth, newHeight);
            // Decorations are counted unscaled; only the content is resized.
            childWidth += newWidth + orientationHelper.getDecorationSize(measuredViews.get(i));
        }

        // Take the total width and find the minimum scale we can shrink that view in order to fit the childWidth.
        final float scale = (float)maxWidth / childWidth;
        for (int i = 0; i < measuredViews.size(); ++i) {
            final View child = measuredViews.get(i);
            final ChildLayoutState childLayoutState = childLayoutStates.get(i);
            final int width = childLayoutState.size.x;
            final int height = childLayoutState.size.y;

            final int decorationSize = orientationHelper.getDecorationSize(child);
            final int decorationSizePerpendicular = orientationHelper.getDecorationSizeInOther(child);

            // Maximum relative scale that this would have in order to fit.
            final float meetingScale = 1 - scale;
            // Shrinks the content so it gives up the same fraction (meetingScale) of its width
            // plus its decoration. E.g. maxWidth 900 and childWidth 1000 give scale 0.9 and
            // meetingScale 0.1; width 100 with decoration 10 gives (100 - 11) / 100 = 0.89, so
            // 89px. When the row already fits, meetingScale is negative and children grow. The
            // factor is floored at 0.
            final float scaleWidthForWidth = width == 0 ? 0.0f : Math.max(0, (width - (meetingScale * (decorationSize + width))) / width);
            // Caps the factor so the scaled height plus the perpendicular decoration stays within
            // maxHeight.
            final float scaleWidthForHeight = height == 0 ? 0.0f : (maxHeight - decorationSizePerpendicular) / (float)height;
            final float scaleWidth = Math.min(scaleWidthForWidth, scaleWidthForHeight);
            final int finalWidth = Math.round(width * scaleWidth);
            final int finalHeight = Math.round(height * scaleWidth);
            childLayoutState.size.set(finalWidth, finalHeight);
        }
    }

    /**
     * Laid-out children are always positions 0..n-1, so the first one is 0 whenever any child is
     * shown.
     */
    public int findFirstVisibleItemPosition() {
        return getChildCount() < 1 ? RecyclerView.NO_POSITION : 0;
    }

    @Override
    public int findLastVisibleItemPosition() {
        // Gives -1, which equals NO_POSITION, when nothing is laid out.
        return getChildCount() - 1;
    }

    /**
     * Every adapter change drops all cached sizes, whatever range it touches.
     */
    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        super.onItemsChanged(recyclerView);
        invalidateChildLayoutStates();
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsAdded(recyclerView, positionStart, itemCount);
        invalidateChildLayoutStates();
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsRemoved(recyclerView, positionStart, itemCount);
        invalidateChildLayoutStates();
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsUpdated(recyclerView, positionStart, itemCount);
        invalidateChildLayoutStates();
    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {
        super.onItemsMoved(recyclerView, from, to, itemCount);
        invalidateChildLayoutStates();
    }

    /**
     * Only sizes are reset. isVisible is kept, so the visible-and-unmeasured check in
     * onLayoutChildren triggers a re-measure.
     */
    private void invalidateChildLayoutStates() {
        for (int i = 0; i < childLayoutStates.size(); ++i) {
            childLayoutStates.get(i).invalidate();
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        // Items beyond the fitted prefix are never laid out and cannot be reached by scrolling.
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
