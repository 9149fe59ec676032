package com.amazon.firelauncher.appsgrid.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firelauncher.view.LayoutObservation;
import com.amazon.firelauncher.view.ObservableLayoutManager;
import com.amazon.firelauncher.view.OnLayoutListener;

/**
 * Grid positions come from the delegate's span sizes. Everything is treated as a single page 0
 * unless a subclass overrides getPage, getPageCount and getCurrentPage.
 */
public class GridViewLayoutManager extends GridLayoutManager implements GridPositionLookup, ObservableLayoutManager {

    /**
     * The SpacingDelegate interface helps this class determine the correct spacing to use.
     */
    public interface SpacingDelegate {
        int getScrollingAreaTop();

        int getPageTop(int page);

        int getRowHeight(int page);

        int getRowPaddingTop(int page, int pos);

        int getRowPaddingBottom(int page);

        int getColumnPadding(int page);

        int getHeaderHeight(int page);

        int getSpanSize(int pos);

        int getMarginLeft(int page, int pos);

        int getMarginRight(int page, int pos);
    }

    /**
     * Interface defining the API to pass on calls if this class should not handle the calls
     */
    public interface ChildFocusChangedDelegate {
        View onFocusSearchFailed(View focused, int focusDirection, RecyclerView.Recycler recycler, RecyclerView.State state);

        boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state, View child, View focused);

        boolean canHandleRequestChildFocus();

        boolean canHandleFocusSearchFailed();
    }

    /**
     * One scroller instance is reused for all paged and position scrolls.
     */
    private final GridSmoothScroller smoothScroller = new GridSmoothScroller();
    protected SpacingDelegate spacingDelegate;
    private final LayoutObservation onLayout = new LayoutObservation();

    private ChildFocusChangedDelegate childFocusChangedDelegate;

    public GridViewLayoutManager(Context context, int spans) {
        super(context, spans);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                // This lookup is installed before any delegate can be set, so each item counts as
                // one span until setSpacingDelegate is called.
                return spacingDelegate == null ? 1 : spacingDelegate.getSpanSize(pos);
            }
        });
    }

    /**
     * Returns true if (x, y) coordinate is on the "current page", {@code false} otherwise.
     *
     * @param x x coordinate to check
     * @param y y coordinate to check
     */
    public boolean withinCurrentPage(int x, int y) {
        // The point must lie strictly below both the current page top and the scrolling area top.
        return y > spacingDelegate.getPageTop(getCurrentPage())
                && y > spacingDelegate.getScrollingAreaTop();
    }

    /**
     * Returns the current page that has input focus.
     *
     * @return current page with focus
     */
    public int getCurrentPage() {
        return 0;
    }

    @Override
    protected final int getExtraLayoutSpace(RecyclerView.State state) {
        // No views are laid out beyond the visible area, and final keeps subclasses from changing
        // this.
        return 0;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // Observers are notified only after the base class has finished placing children.
        dispatchOnLayout();
    }

    @Override
    public void addOnLayoutListener(final OnLayoutListener listener) {
        onLayout.addObserver(listener);
    }

    @Override
    public void removeOnLayoutListener(final OnLayoutListener listener) {
        onLayout.removeObserver(listener);
    }

    private void dispatchOnLayout() {
        onLayout.dispatchOnLayout();
    }

    /**
     * Apart from the span lookup, methods call the delegate without a null check, so it must be
     * set before layout, paging or accessibility queries.
     */
    public void setSpacingDelegate(SpacingDelegate delegate) {
        spacingDelegate = delegate;
    }

    public SpacingDelegate getSpacingDelegate() {
        return spacingDelegate;
    }

    /**
     * Only page 0 spacing is used. Column padding is split across both sides so neighbours
     * together get the full gap: 20 gives 10 and 10, and an odd value loses one pixel.
     */
    public void applyItemPadding(int pos, Rect outRect) {
        outRect.bottom = spacingDelegate.getRowPaddingBottom(0);
        outRect.top = spacingDelegate.getRowPaddingTop(0, findRowForPosition(pos));
        outRect.left = outRect.right = spacingDelegate.getColumnPadding(0) / 2;
    }

    /**
     * This method returns the page number that this view belongs on.
     * The default implementation has a single page.
     *
     * @param pos Index into the associated GridView adapter's items.
     * @return The page to which the Item at position pos belongs.
     */
    @Override
    public int getPage(int pos) {
        return 0;
    }

    /**
     * This methods returns the total number of pages
     *
     * @return the total count of pages.
     */
    public int getPageCount() {
        return 1;
    }

    /**
     * Smoothly scrolls this to be at the specified page.
     *
     * @param page The page number to scroll to.
     */
    public void smoothScrollToPage(int page) {
        // default implementation does nothing
    }

    /**
     * Pages up in the list.
     * <p>
     * The default implementation does a paged scroll.
     */
    public void pageUp() {
        // Moves four rows up from the first visible item's row. A negative row gives position 0,
        // because findPosForRow's loop never runs.
        int firstPos = findRowForPosition(
                findFirstVisibleItemPosition()) - 4;
        firstPos = findPosForRow(firstPos);

        smoothScroller.setTargetPosition(firstPos);
        startSmoothScroll(smoothScroller);
    }

    /**
     * Pages down in the list.
     * <p>
     * The default implementation does a paged scroll.
     */
    public void pageDown() {
        // Moves four rows down. findPosForRow stops at the last row start, so the target never
        // passes the last item.
        int firstPos = findRowForPosition(
                findFirstVisibleItemPosition()) + 4;
        firstPos = findPosForRow(firstPos);

        smoothScroller.setTargetPosition(firstPos);
        startSmoothScroll(smoothScroller);
    }

    private int findPosForRow(int row) {
        int rowCount = 0, pos = 0;
        while (rowCount < row) {
            // Next row start is pos plus spanCount, minus this item's span, plus one. With 4
            // spans, a 1-span item moves 4 positions and a 4-span item moves 1.
            int checkPos = pos + getSpanCount() - spacingDelegate.getSpanSize(pos) + 1;
            // Stops at the last row start that still has items, so asking for a row past the end
            // returns that row's first position.
            if (checkPos >= getItemCount()) {
                break;
            }
            rowCount += 1;
            pos = checkPos;
        }

        return pos;
    }

    private class GridSmoothScroller extends RecyclerView.SmoothScroller {

        Interpolator interpolator = new DecelerateInterpolator();

        @Override
        protected void onSeekTargetStep(int dx, int dy, RecyclerView.State state, Action action) {
            // While the target is off screen, each step asks for the whole remaining vertical
            // distance, decelerating over PAGE_ANIMATION_DURATION.
            action.update(0, findDistanceToPosition(getTargetPosition()), PAGE_ANIMATION_DURATION,
                    interpolator);
        }

        @Override
        protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
            final int dy = findDistanceToPosition(getTargetPosition());
            // When the target row is already aligned no action is set, so the scroller stops.
            if (dy != 0) {
                action.update(0, dy, PAGE_ANIMATION_DURATION, interpolator);
            }
        }

        @Override
        protected void onStart() {
        }

        @Override
        protected void onStop() {
        }
    }

    public static final int PAGE_ANIMATION_DURATION = 400;

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        // findDistanceToTop is the first view's top minus its row top, so negating it gives the
        // scrolled amount: a row top of 300 with the view at -20 gives 320.
        return -findDistanceToTop();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int pos) {
        // Position targets use the same scroller, so they end with the target row at its computed
        // row top.
        smoothScroller.setTargetPosition(pos);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public int getRowCountForAccessibility(RecyclerView.Recycler recycler, RecyclerView.State state) {
        return getRow(getItemCount() - 1) + 1; // row is zero based
    }

    @Override
    public void onInitializeAccessibilityNodeInfoForItem(RecyclerView.Recycler recycler, RecyclerView.State state, View host, AccessibilityNodeInfoCompat info) {
        ViewGroup.LayoutParams lp = host.getLayoutParams();
        if (!(lp instanceof GridLayoutManager.LayoutParams)) {
            super.onInitializeAccessibilityNodeInfoForItem(recycler, state, host, info);
            return;
        }
        GridLayoutManager.LayoutParams gridLp = (GridLayoutManager.LayoutParams) lp;
        // getRow excludes a header row, so items on the row below a header report row 0.
        int childIndex = getRow(gridLp.getViewLayoutPosition());
        if (getOrientation() == VERTICAL) {
            info.setCollectionItemInfo(AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(childIndex, 1, gridLp.getSpanIndex(), gridLp.getSpanSize(), false, false));
        } else {
            info.setCollectionItemInfo(AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(gridLp.getSpanIndex(), gridLp.getSpanSize(), childIndex, 1, false, false));
        }
    }

    /**
     * Returns the distance from the first visible view to the View at position post.
     *
     * @param post The index into the grid the view to find the distance to.
     * @return The distance in pixels to the view at index post.
     */
    private int findDistanceToPosition(int post) {
        // Negative when the target row is above the current scroll position, positive when below.
        return findDistanceToTop() + getRowTop(findRowForPosition(post));
    }

    private int getRowTop(int row) {
        // Row 0 sits at 0, so getPageTop(0) only offsets rows from 1 on. Out-of-range positions
        // map to row -1 and also give 0.
        if (row < 1) {
            return 0;
        }

        int rowTop = spacingDelegate.getPageTop(0);
        // Each earlier row adds top padding, height and bottom padding. With page top 10, paddings
        // 5 and 5 and height 100, row 2 starts at 10 + 2 × 110 = 230. findPosForRow walks from
        // position 0 each time, so cost grows with the square of the row.
        for (int curRow = 0; curRow < row; curRow++) {
            int pos = findPosForRow(curRow);
            int page = getPage(pos);
            rowTop += spacingDelegate.getRowPaddingTop(page, curRow)
                    + spacingDelegate.getRowHeight(page)
                    + spacingDelegate.getRowPaddingBottom(page);
        }
        return rowTop;
    }

    /**
     * Returns the distance from the first visible position top to the top of the GridView.
     *
     * @return The distance from the screen top to the top of the Grid.
     */
    private int findDistanceToTop() {
        int firstPos = findFirstVisibleItemPosition();
        View v = findViewByPosition(firstPos);
        // With no attached view for the first visible position, including an empty list, the
        // offset is taken as 0.
        if (v == null) {
            return 0;
        }
        return v.getTop() - getRowTop(findRowForPosition(firstPos));
    }

    public void reset() {
        scrollToPosition(0);
    }

    @Override
    public View onFocusSearchFailed(final View focused,
                                    final int focusDirection,
                                    final RecyclerView.Recycler recycler,
                                    final RecyclerView.State state) {
        // The delegate handles the call only when it says it can; otherwise the default focus
        // search applies.
        if (childFocusChangedDelegate != null && childFocusChangedDelegate.canHandleFocusSearchFailed()) {
            return childFocusChangedDelegate.onFocusSearchFailed(focused, focusDirection, recycler, state);
        }
        return super.onFocusSearchFailed(focused, focusDirection, recycler, state);
    }

    @Override
    public boolean onRequestChildFocus(final RecyclerView parent,
                                       final RecyclerView.State state,
                                       final View child,
                                       final View focused) {
        if (childFocusChangedDelegate != null && childFocusChangedDelegate.canHandleRequestChildFocus()) {
            return childFocusChangedDelegate.onRequestChildFocus(parent, state, child, focused);
        }
        return super.onRequestChildFocus(parent, state, child, focused);
    }

    /**
     * Returns the row that the index lies on.
     *
     * @param pos The index to find the row for.
     */
    public int findRowForPosition(int pos) {
        return findGridPosition(pos)[0];
    }

    /**
     * Returns the col that the index lies on.
     *
     * @param pos The index to find the col for.
     */
    public int findColForPosition(int pos) {
        return findGridPosition(pos)[1];
    }

    /**
     * @param pos The index of the child
     * @return Returns {row, col} for the item at position pos, counting large cells to
     * take up spanSize(pos) positions.
     */
    protected int[] findGridPosition(int pos) {
        // Positions outside the adapter give row and column -1.
        if (pos < 0 || getItemCount() <= pos) {
            return new int[]{-1, -1};
        }

        int columnNumber = 0;
        // Spans of all earlier items are summed as if cells packed end to end: with 4 spans and
        // sizes 1, 1, 2, 1, position 3 starts at span 4, which is row 1, column 0.
        for (int i = 0; i < pos; i++) {
            columnNumber += spacingDelegate.getSpanSize(i);
        }
        return new int[]{columnNumber / getSpanCount(), columnNumber % getSpanCount()};
    }

    @Override
    public int getRow(int pos) {
        int row = findRowForPosition(pos);
        // A header of non-zero height takes row 0, so item rows shift by one. Only page 0's header
        // is checked.
        if (spacingDelegate.getHeaderHeight(0) > 0) {
            return row - 1;
        }
        return row;
    }

    @Override
    public int getCol(int pos) {
        return findColForPosition(pos);
    }

    /**
     * Sets the delegate to handle focusSearchFailed and requestChildFocus
     *
     * @param delegate, the delegate handles the callback
     */
    public void setChildFocusChangedDelegate(final ChildFocusChangedDelegate delegate) {
        childFocusChangedDelegate = delegate;
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        // Left and right moves go to the neighbouring child; other directions use the default search.
        if (direction != View.FOCUS_RIGHT && direction != View.FOCUS_LEFT) {
            return super.onInterceptFocusSearch(focused, direction);
        }

        View currentFocus = getFocusedChild();

        int position = getPosition(currentFocus);

        if (direction == View.FOCUS_LEFT && position == 0) { // short circuit when can't go beyond more left
            return super.onInterceptFocusSearch(focused, direction);
        }

        if (direction == View.FOCUS_RIGHT && position == getItemCount() - 1) {
            return findViewByPosition(position); // short circuit giving the same focus as current focus
        }

        return findViewByPosition(position + (direction == View.FOCUS_RIGHT ? 1 : -1));
    }

}
