package com.amazon.firelauncher.appsgrid.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.HackedPagedGridSaveState;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout manager that splits the adapter into fixed-height pages of rows, tracks the current page,
 * and settles scrolling so a page's first row lands at that page's top. Page data is rebuilt
 * lazily in onLayoutChildren.
 */
public class PagedGridLayoutManager extends GridViewLayoutManager
{
    /**
     * Vertical fling speed, in pixels per second as GestureDetector reports it, beyond which a
     * fling moves to the neighbouring page.
     */
    private static final float FLING_THRESHOLD = 1000;
    private static final String TAG = FireLog.getTag(PagedGridLayoutManager.class);

    /**
     * Set false by every adapter or item change. While false, the next onLayoutChildren rebuilds
     * the pages.
     */
    boolean hasValidPageValues;
    /**
     * True only while super.onLayoutChildren runs, so offsetChildrenVertical is a no-op during
     * that pass.
     */
    private boolean isLayingOut;
    // The page we are currently on.
    private int currentPagePosition = 0;
    // The header height recorded on the last layout pass. If this value changes, we have to re-calculate pagination since page heights may change.
    private Integer oldHeaderHeight;

    private final ScrollToPageRunnable scrollToPageRunnable = new ScrollToPageRunnable();
    private final List<Page> pages = new ArrayList<>();

    private PageListener pageListener;

    /**
     * Replaced by ScrollToPageRunnable before each finger-up settle.
     */
    PagedGridSmoothScroller scroller = new PagedGridSmoothScroller();

    /**
     * The adapter position we want to scroll to in {@link #onLayoutChildren(RecyclerView.Recycler, RecyclerView.State)}, restored from the saved instance state.
     * -1 when there is nothing to restore.
     */
    private int savedAdapterPositionToScrollTo = -1;

    public PagedGridLayoutManager(final Context context, final int spanCount)
    {
        super(context, spanCount);
    }

    public void setPageListener(final PageListener pageListener)
    {
        this.pageListener = pageListener;
    }

    @Override
    public int getCurrentPage()
    {
        return currentPagePosition;
    }

    @Override
    public int getPageCount()
    {
        return pages.size();
    }

    @Override
    public void applyItemPadding(final int adapterPos, @NonNull final Rect outRect)
    {
        final int iPage = findPageForPosition(adapterPos);
        if (iPage == -1)
        {
            // Can occur if notifyItemRangeRemoved is called then the view requests its padding. Just use default padding until the page is recalculated.
            return;
        }
        final Page page = pages.get(iPage);
        // Bottom padding comes from the item's row. Only a page's last row differs from the normal
        // row spacing. Left and right each get half the column padding, so 24 gives 12 per side.
        outRect.bottom = page.getBottomPaddingForItem(adapterPos);
        final int row = page.findRowForPosition(adapterPos);
        outRect.top = spacingDelegate.getRowPaddingTop(iPage, row);
        // Only applying padding to left & right for now.
        outRect.left = outRect.right = spacingDelegate.getColumnPadding(iPage) / 2;
    }

    @Override
    public void pageUp()
    {
        final int currentPage = getCurrentPage();
        if (currentPage >  0)
        {
            smoothScrollToPage(currentPage - 1);
        }
    }

    @Override
    public void pageDown()
    {
        if (getCurrentPage() < getPageCount() - 1)
        {
            smoothScrollToPage(getCurrentPage() + 1);
        }
    }

    @Override
    public void smoothScrollToPage(final int _request)
    {
        final int pageCount = getPageCount();
        // With no pages there is nothing to scroll to, and the current page stays as it is.
        if (pageCount == 0)
        {
            return;
        }

        // Clip page number between 0 and max page.
        final int clippedPageNumber = Math.max(0, Math.min(_request, pageCount - 1));
        // Get the data structures for the target page.
        final int targetFirstItemPosition = findPositionForPage(clippedPageNumber);
        final View targetFirstItemView = findViewByPosition(targetFirstItemPosition);
        // If the target page's first item already sits at its page top, no scroll starts and the
        // current page is left unchanged.
        if (targetFirstItemView != null)
        {
            if (getDecoratedTop(targetFirstItemView) - pages.get(clippedPageNumber).firstRowTop == 0)
            {
                return;
            }
        }

        scroller.setTargetPosition(targetFirstItemPosition);
        startSmoothScroll(scroller);
        // The current page is updated when the scroll starts, not when it finishes.
        setCurrentPage(clippedPageNumber);
    }

    /**
     * Signed distance to scroll so the target page's first row sits at its page top; positive
     * means scroll down. Returns 0 when the target is out of range or the first visible item has
     * no view or page. Example: the first visible item's top is 10 and its offset within page 0 is
     * 40, so page 0 starts at -30. For target page 1 with page 0 height 600 and firstRowTop 20,
     * the result is -30 + 600 - 20 = 550.
     */
    public int findDistanceToPageTop(final int _targetPage)
    {
        if (getPageCount() < 1 || _targetPage < 0 || _targetPage > getPageCount() - 1)
        {
            return 0;
        }

        int deltaY = 0;
        final int firstItemPos = findFirstVisibleItemPosition();
        final View firstItemView = findViewByPosition(firstItemPos);
        final int currentPageNumber = findPageForPosition(firstItemPos);
        if (firstItemView == null || currentPageNumber == -1)
        {
            return deltaY;
        }
        final Page currentPage = pages.get(currentPageNumber);
        // On-screen top of the current page: the first visible item's top minus that item's offset
        // within the page.
        deltaY = getDecoratedTop(firstItemView) - currentPage.getItemTop(firstItemPos);
        if (_targetPage > currentPageNumber)
        {
            for (int i = currentPageNumber; i < _targetPage; ++i)
            {
                deltaY += pages.get(i).getHeight();
            }
        }
        else if (_targetPage < currentPageNumber)
        {
            for (int i = currentPageNumber - 1; i >= _targetPage; --i)
            {
                deltaY -= pages.get(i).getHeight();
            }
        }
        final Page targetPage = pages.get(_targetPage);
        deltaY -= targetPage.firstRowTop;
        return deltaY;
    }

    /**
     * When setting a new adapter the items changed, so the pages must be recalculated on the next layout.
     **/
    @Override
    public void onAdapterChanged(final RecyclerView.Adapter _oldAdapter, final RecyclerView.Adapter _newAdapter)
    {
        super.onAdapterChanged(_oldAdapter, _newAdapter);
        hasValidPageValues = false;
    }

    @Override
    public void onItemsAdded(@NonNull final RecyclerView _recyclerView, final int _positionStart, final int _itemCount)
    {
        super.onItemsAdded(_recyclerView, _positionStart, _itemCount);
        hasValidPageValues = false;
    }

    @Override
    public void onItemsChanged(@NonNull final RecyclerView _recyclerView)
    {
        super.onItemsChanged(_recyclerView);
        hasValidPageValues = false;
    }

    @Override
    public void onItemsRemoved(@NonNull final RecyclerView _recyclerView, final int _positionStart, final int _itemCount)
    {
        super.onItemsRemoved(_recyclerView, _positionStart, _itemCount);
        hasValidPageValues = false;
    }

    @Override
    public int scrollVerticallyBy(final int _dy, final RecyclerView.Recycler _recycler, final RecyclerView.State _state)
    {
        final int actualScrollDy = super.scrollVerticallyBy(_dy, _recycler, _state);
        // The last row on each page may not have the same padding as the other rows in the page,
        // so scrolling is clamped to ensure the last page stops at its page top.
        // When scrolling down to the end, the remaining scroll distance is applied up to the last page's top.
        int nonVisibleScrollDy = 0;
        final int lastVisibleItemPos = findLastVisibleItemPosition();
        // Reads the last page, so nothing more is applied until at least one page has been built.
        if (pages.isEmpty())
        {
            return actualScrollDy;
        }
        final int lastPageFirstItemPos = pages.get(pages.size() - 1).firstItemPos;
        if (_dy > 0 && lastVisibleItemPos == _state.getItemCount() - 1)
        {
            final View lastPageFirstItem = findViewByPosition(lastPageFirstItemPos);
            if (lastPageFirstItem != null)
            {
                final int lastPageTopOffset = getDecoratedTop(lastPageFirstItem) - pages.get(getPageCount() - 1).firstRowTop;
                // Example: asked for 100, super scrolled 60, leaving 40. If the last page's first
                // item is 25 below its page top, only 25 more is applied and 85 is returned.
                nonVisibleScrollDy = Math.abs(_dy) - actualScrollDy;
                nonVisibleScrollDy = Math.min(lastPageTopOffset, nonVisibleScrollDy);
                offsetChildrenVertical(-nonVisibleScrollDy);
            }
        }
        return actualScrollDy + nonVisibleScrollDy;
    }

    @Override
    public void offsetChildrenVertical(final int _dy)
    {
        // Offsetting children is ignored while a layout pass is running.
        if (!isLayingOut)
        {
            super.offsetChildrenVertical(_dy);
        }
    }


    @Override
    public Parcelable onSaveInstanceState()
    {
        // The restore position is wrapped with the super state. onRestoreInstanceState unwraps it
        // again.
        final Parcelable state = super.onSaveInstanceState();
        final int adapterPositionToScrollTo = getAdapterPositionToScrollTo();
        return new HackedPagedGridSaveState(state, adapterPositionToScrollTo);
    }

    /**
     * Picks the adapter position to restore: 0 when at the top, the last visible position when at the end,
     * otherwise the middle of the visible range.
     *
     * @return The position whose view we want to scroll to.
     */
    private int getAdapterPositionToScrollTo()
    {
        final int firstVisibleItemPosition = findFirstVisibleItemPosition();
        final int lastVisibleItemPosition = findLastVisibleItemPosition();
        if (firstVisibleItemPosition == 0)
        {
            return 0;
        }
        else if (getItemCount() - 1 == lastVisibleItemPosition)
        {
            return lastVisibleItemPosition;
        }
        // Example: visible positions 12..23 give 17.
        return (firstVisibleItemPosition + lastVisibleItemPosition) / 2;
    }

    @Override
    public void onRestoreInstanceState(final Parcelable _state)
    {
        // The state must come from onSaveInstanceState; any other Parcelable type throws
        // ClassCastException here.
        final HackedPagedGridSaveState state = (HackedPagedGridSaveState) _state;
        super.onRestoreInstanceState(state.getSuperState());
        // Consumed by the next onLayoutChildren that runs while no smooth scroll is active.
        savedAdapterPositionToScrollTo = state.getAdapterPositionToScrollTo();
    }

    @Override
    public void scrollToPosition(final int _position)
    {
        // Snaps to the first item of the page containing the position, not to the position itself.
        // With pages starting at 0 and 20, position 27 scrolls to 20. Positions outside every page
        // are ignored.
        final int targetPageNumber = findPageForPosition(_position);
        if (targetPageNumber == -1)
        {
            return;
        }
        super.scrollToPosition(findPositionForPage(targetPageNumber));
        setCurrentPage(targetPageNumber);
    }

    /**
     * This scrolls to the item at {@code _position}. {@code _offset} is unused.
     */
    @Override
    public void scrollToPositionWithOffset(final int _position, final int _offset)
    {
        scrollToPosition(_position);
    }

    /**
     * Starts the paged smooth scroller towards the page containing {@code _position}.
     */
    @Override
    public void smoothScrollToPosition(final RecyclerView _recyclerView, final RecyclerView.State _state, final int _position)
    {
        // The scroller's onStart maps this position to its page and scrolls page by page.
        scroller.setTargetPosition(_position);
        startSmoothScroll(scroller);
    }

    @Override
    public int computeVerticalScrollOffset(final RecyclerView.State _state)
    {
        // Negated distance back to page 0's top, so the offset grows as the grid scrolls down.
        return -findDistanceToPageTop(0);
    }

    @Override
    public void onLayoutChildren(final RecyclerView.Recycler _recycler, final RecyclerView.State _state)
    {
        // Update page data if page heights have changed.
        if (!hasValidPageValues || hasHeaderHeightChanged())
        {
            // Page count before the rebuild, so listeners hear only of an actual change.
            final int nPages = getPageCount();
            rebuildPages(getHeight());
            if (getPageCount() != nPages)
            {
                notifyPageCount();
            }
        }
        // Recorded on every pass so the next pass can detect a header height change.
        oldHeaderHeight = spacingDelegate.getHeaderHeight(0);
        // Restore a saved position if there is one, otherwise settle on the current page.
        if (!scroller.isRunning())
        {
            if (savedAdapterPositionToScrollTo != -1)
            {
                scrollToPosition(savedAdapterPositionToScrollTo);
                // Cleared so the saved position is restored only once.
                savedAdapterPositionToScrollTo = -1;
            }
            else
            {
                // Re-settles on the current page. This returns early when the page is already
                // aligned.
                smoothScrollToPage(currentPagePosition);
            }
        }
        // Flag wraps only the super call, so the scroll requests above are not suppressed.
        isLayingOut = true;
        super.onLayoutChildren(_recycler, _state);
        isLayingOut = false;
    }

    /**
     * @return if heights do not match the value of the header height, we must recompute pages since page heights may have changed.
     */
    private boolean hasHeaderHeightChanged()
    {
        // Compared boxed because oldHeaderHeight is null before the first layout, which counts as
        // changed.
        return (!Integer.valueOf(spacingDelegate.getHeaderHeight(0)).equals(oldHeaderHeight));
    }

    @Override
    public void reset()
    {
        // Forces a page rebuild on the next layout.
        hasValidPageValues = false;
        // Calling scroll to position will set the current page.
        scrollToPosition(0);
        setCurrentPage(0);
        // clear the saved position restoration
        savedAdapterPositionToScrollTo = -1;
    }

    private void notifyPageCount()
    {
        if (pageListener != null)
        {
            pageListener.onPageCountUpdate(getPageCount());
            // Also reports the current page, even when it did not change.
            pageListener.onPageChange(currentPagePosition);
        }
    }

    private void setCurrentPage(final int _currentPage)
    {
        // The listener is told only on an actual change, but the value is stored either way.
        if (pageListener != null && _currentPage != currentPagePosition)
        {
            pageListener.onPageChange(_currentPage);
        }

        currentPagePosition = _currentPage;
    }

    /**
     * Constructs the Page data structure.
     * Iterates through the adapter; if the page has a header, the page starts with a header row.
     * Then rows are added, keeping track of their heights and their paddings, until the page is full.
     *
     * @param _height the height available for each page
     */
    private void rebuildPages(final int _height)
    {
        pages.clear();
        // Can occur if rebuildPages is called before full layout performed.
        if (_height == 0)
        {
            return;
        }
        // Example: height 1000, page top 40, no header, row height 200, spacing 20. Free space is
        // 960, rows = 980 / 220 = 4, rows take 800, and the last row's bottom padding is 160 - 3 *
        // 20 = 100, raised to the next page's row padding if that is larger.
        int firstItemPos = 0;
        // One page per iteration. The last page's capacity may exceed the items left.
        while (firstItemPos < getItemCount())
        {
            final int iPage = pages.size();

            Page page = null;
            final int header_height = spacingDelegate.getHeaderHeight(iPage);
            final int delta_spacing = spacingDelegate.getRowPaddingBottom(iPage);
            final int firstRowTop = spacingDelegate.getPageTop(iPage);
            final int spaceFor_lastRows = _height - firstRowTop - header_height;
            // Number of rows that fit, counting the padding between them.
            final int nRows = (spaceFor_lastRows + delta_spacing) / (spacingDelegate.getRowHeight(iPage) + delta_spacing);
            final int rows_height = spaceFor_lastRows - nRows * spacingDelegate.getRowHeight(iPage);
            int final_bottom_padding = rows_height - (nRows - 1) * delta_spacing;
            // The last row takes the remaining space, but at least the next page's row padding.
            final_bottom_padding = Math.max(final_bottom_padding, spacingDelegate.getRowPaddingBottom(iPage + 1));

            // A header row holds exactly one adapter item and uses the header height instead of a
            // grid row.
            if (header_height > 0)
            {
                // Page starting with one header row
                page = new Page(0, 0);
                page.rows.add(new Page.Row(1, header_height, spacingDelegate.getRowPaddingTop(0, 0), spacingDelegate.getRowPaddingBottom(0)));
                firstItemPos++;
            }
            else
            {
                page = new Page(firstItemPos, firstRowTop);
            }

            for (int iRow = 0; iRow < nRows; iRow++)
            {
                // Only the last row gets the stretched bottom padding; the others get the normal
                // spacing.
                int bottom_padding = iRow == (nRows - 1) ? final_bottom_padding : delta_spacing;
                page.rows.add(new Page.Row(getSpanCount(), spacingDelegate.getRowHeight(iPage), spacingDelegate.getRowPaddingTop(iPage, page.rows.size()), bottom_padding));
            }
            pages.add(page);
            firstItemPos += nRows * getSpanCount();
        }
        hasValidPageValues = true;
    }

    /**
     * Loop through the pages returns -1 of the position isn't contained on a page.
     */
    public int findPageForPosition(final int _position)
    {
        // Linear scan. Each page covers positions from firstItemPos up to, but not including,
        // firstItemPos plus its capacity.
        for (int p = 0; p < pages.size(); p++)
        {
            final int itemStart = pages.get(p).firstItemPos;
            if (itemStart <= _position && _position < itemStart + pages.get(p).getItemCapacity())
            {
                return p;
            }
        }

        return -1;
    }

    /**
     * @param _page
     * @return the position of the page specified, -1 if a page cant be found
     */
    private int findPositionForPage(final int _page)
    {
        if (_page < 0 || _page >= getPageCount())
        {
            return -1;
        }

        return pages.get(_page).firstItemPos;
    }

    /**
     * returns the page of visible views, the  page number otherwise, -1 if it can't get either.
     */
    private int findCurrentPage()
    {
        final int firstPos = findFirstVisibleItemPosition();
        final int lastPos = findLastVisibleItemPosition();
        final int firstPage = findPageForPosition(firstPos);
        final int lastPage = findPageForPosition(lastPos);

        if (firstPage == -1 || lastPage == -1)
        {
            return -1;
        }
        else if (firstPage == lastPage)
        {
            return firstPage;
        }
        else if (lastPage - firstPage > 1)
        {
            // Three or more pages visible: the middle one is taken.
            return (firstPage + lastPage ) / 2;
        }
        // Two pages are visible; pick the one covering more of the view.
        else
        {
            // The last page's first item lies between the first and last visible positions, so its
            // view is laid out.
            final int lastPageTop = findViewByPosition(pages.get(lastPage).firstItemPos).getTop();
            final int heightOfRecyclerView = getHeight();

            // Example: with height 800, the last page's first item at 500 means more of the first
            // page shows, so the first page is chosen.
            if (lastPageTop > heightOfRecyclerView / 2)
            {
                return firstPage;
            }
            else
            {
                return lastPage;
            }
        }
    }

    @Override
    public int getPage(final int _position)
    {
        return findPageForPosition(_position);
    }

    public final PageInfo getCurrentPageInfo()
    {
        return getPageInfo(currentPagePosition);
    }

    public final PageInfo getPageInfo(final int _pageNumber)
    {
        // Page numbers outside the built pages give null.
        if (_pageNumber < 0 || _pageNumber >= pages.size())
        {
            return null;
        }

        final Page page = pages.get(_pageNumber);
        
        if (page == null)
        {
            return null;
        }

        // The last position is by capacity, so on the last page it can exceed the item count. The
        // row count includes any header row.
        return new PageInfo(_pageNumber,
            page.firstItemPos,
            page.firstItemPos + page.getItemCapacity() - 1,
            getSpanCount(),
            page.rows.size());
    }

    /**
     * Snapshot of one page's adapter range and grid dimensions.
     */
    public static class PageInfo
    {
        public final int pageNumber;
        public final int firstAdapterPosition;
        public final int lastAdapterPosition;
        public final int rowNum;
        public final int colNum;

        public PageInfo(final int pageNumber,
                        final int firstAdapterPosition,
                        final int lastAdapterPosition,
                        final int colNum,
                        final int rowNum)
        {
            this.pageNumber = pageNumber;
            this.firstAdapterPosition = firstAdapterPosition;
            this.lastAdapterPosition = lastAdapterPosition;
            this.colNum = colNum;
            this.rowNum = rowNum;
        }
    }

    public interface PageListener
    {

        void onPageCountUpdate(final int pageCount);

        void onPageChange(final int newPage);
    }

    /**
     * One page: rows in order starting at firstItemPos. Capacity is the sum of the rows' item
     * counts.
     */
    static class Page
    {

        public final List<Row> rows = new ArrayList<>();
        public final int firstItemPos;
        public final int firstRowTop;

        public Page(final int _firstItemPos, final int _firstRowTop)
        {
            firstItemPos = _firstItemPos;
            firstRowTop = _firstRowTop;
        }

        /**
         * @return the max number of items it can hold
         */
        public int getItemCapacity()
        {
            int capacity = 0;
            for (final Row row : rows)
            {
                capacity += row.nItems;
            }
            return capacity;
        }

        /**
         * @return the real height of the page, added row top and bottom padding as well
         */
        public int getHeight()
        {
            // Includes each row's top and bottom padding. findDistanceToPageTop sums this value
            // per page.
            int totalHeight = 0;
            for (final Row row : rows)
            {
                totalHeight += row.getTotalHeight();
            }
            return totalHeight;
        }

        // Only the last row on each page can have a non-default bottom padding value.
        public int getBottomPaddingForItem(final int _itemPos)
        {
            int currentItemPos = firstItemPos;
            for (final Row row : rows)
            {
                if (_itemPos < currentItemPos + row.nItems)
                {
                    return row.bottomPadding;
                }
                currentItemPos += row.nItems;
            }
            // 0 for positions past the end of the page.
            return 0;
        }

        /**
         * Finds the row the for the position given.
         */
        public int findRowForPosition(final int _itemPos)
        {
            // Returns -1 for positions before or after this page.
            int availablePos = firstItemPos;
            if (_itemPos < availablePos)
            {
                return -1;
            }
            for (int row = 0; row < rows.size(); ++row)
            {
                availablePos += rows.get(row).nItems;
                if (_itemPos < availablePos)
                {
                    return row;
                }
            }

            return -1;
        }

        /**
         * Gets the top position of the item at adapter position given.
         */
        public int getItemTop(final int _itemPos)
        {
            int itemTop = 0;
            // Sum of the full heights of the rows above the item. For example, rows of 220 put an
            // item in row 2 at 440. Positions outside the page give 0, because the row index is
            // -1.
            for (int row = 0; row < findRowForPosition(_itemPos); ++row)
            {
                itemTop += rows.get(row).getTotalHeight();
            }
            return itemTop;
        }

        public static class Row
        {

            public final int nItems;
            public final int topPadding;
            public final int bottomPadding;

            /**
             * Height of the row's content, excluding top and bottom padding.
             */
            public int height;

            public Row(final int _nItems, final int _height, final int _topPadding, final int _bottomPadding)
            {
                nItems = _nItems;
                height = _height;
                topPadding = _topPadding;
                bottomPadding = _bottomPadding;
            }

            public int getTotalHeight()
            {
                return topPadding + height + bottomPadding;
            }
        }
    }

    /**
     * OnTouchListener for determining when the user has stopped dragging their finger, and to where they were headed.
     */
    public class OnTouchListener implements RecyclerView.OnItemTouchListener
    {

        private final GestureDetectorCompat gestureDetector;
        /**
         * Positive velocityY, a finger moving down, maps to -1, which means the previous page.
         */
        private int fling; //-1 for up 0 for unknown 1 for down
        private boolean scroll;

        public OnTouchListener(final Context _context)
        {
            gestureDetector = new GestureDetectorCompat(_context, new GestureDetector.SimpleOnGestureListener()
            {
                /**
                 * Determine the direction of the fling, if any.
                 */
                @Override
                public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float _velocityX, final float _velocityY)
                {
                    if (_velocityY > FLING_THRESHOLD)
                    {
                        fling = -1;
                    }
                    else if (_velocityY < -FLING_THRESHOLD)
                    {
                        fling = 1;
                    }
                    // Returns false so the gesture is not consumed.
                    return false;
                }

                /**
                 * Records that the user dragged.
                 */
                @Override
                public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY)
                {
                    scroll = true;
                    return false;
                }
            });
            // Long press is disabled so that a hold followed by a drag still reports onScroll.
            gestureDetector.setIsLongpressEnabled(false);
        }

        @Override
        public boolean onInterceptTouchEvent(final RecyclerView _recyclerView, final MotionEvent _e)
        {
            // The detector sees every event, even though none is intercepted.
            gestureDetector.onTouchEvent(_e);
            switch (_e.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                    fling = 0;
                    scroll = false;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A plain tap with no drag and no fling does not trigger a settle.
                    if (scroll || fling != 0)
                    {
                        final int minPage = Math.max(0, currentPagePosition - 1);
                        final int maxPage = Math.min(getPageCount() - 1, currentPagePosition + 1);
                        final int intendedPage = findCurrentPage() + fling;
                        // The result stays within one page of the current page. Example: current
                        // page 3, findCurrentPage gives -1, fling 0: the intended page -1 is
                        // clipped to 2.
                        final int clippedPage = Math.min(maxPage, Math.max(minPage, intendedPage));
                        setCurrentPage(clippedPage);
                        if (FireLog.isLoggable(TAG, Log.DEBUG))
                        {
                            FireLog.d(TAG, "Finger up, settling on page " + currentPagePosition + " with fling " + fling);
                        }
                        scrollToPageRunnable.setTargetPage(currentPagePosition);
                        // Removed before posting, so only one settle is pending at a time.
                        _recyclerView.removeCallbacks(scrollToPageRunnable);
                        _recyclerView.post(scrollToPageRunnable);
                    }
                    break;
            }
            // Never intercepts; RecyclerView keeps handling the touch itself.
            return false;
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(final boolean _disallowIntercept)
        {

        }

        @Override
        public void onTouchEvent(final RecyclerView _rv, final MotionEvent _e)
        {
        }
    }

    /**
     * Smooth scroller that moves page by page towards the page containing the target position.
     */
    private class PagedGridSmoothScroller extends RecyclerView.SmoothScroller
    {
        // Position of the top item in the grid, the page that we want.
        int targetPage = -1;
        // The current position of the first row in the grid.
        int intermediateTargetPage = -1;
        // At which direction to move intermediateTargetPage
        int direction;
        // Whether the next seek step is the first one since the scroller started.
        boolean firstSeek = true;
        Interpolator pagedInterpolator = new DecelerateInterpolator();

        @Override
        protected void onStart()
        {
            // Current page at the moment the scroll starts; stepping begins from here.
            final int firstPageNumber = PagedGridLayoutManager.this.getCurrentPage();
            // Get the first item in the row.
            final int targetAdapterPosition = getTargetPosition();
            targetPage = PagedGridLayoutManager.this.findPageForPosition(targetAdapterPosition);
            intermediateTargetPage = firstPageNumber;
            // 1 when the target page is below the current page, -1 when above, 0 when equal.
            direction = (int) Math.signum(targetPage - firstPageNumber);
            firstSeek = true;
        }

        @Override
        protected void onStop()
        {
            targetPage = -1;
            intermediateTargetPage = -1;
        }

        @Override
        protected void onSeekTargetStep(final int dx, final int dy, final RecyclerView.State state, final Action action)
        {
            // On the first seek, or once the first visible item reaches the intermediate page, step the intermediate page and scroll towards the target page.
            if (findFirstVisibleItemPosition() == PagedGridLayoutManager.this.findPositionForPage(intermediateTargetPage) || firstSeek)
            {
                // increment/decrement our intermediate scroll target
                intermediateTargetPage = intermediateTargetPage + direction;
                // Each step aims at the target page's top, measured fresh, over 400 ms with
                // deceleration.
                action.update(0, findDistanceToPageTop(targetPage), 400, pagedInterpolator);
                // The current page moves one page per step, following the scroll.
                PagedGridLayoutManager.this.setCurrentPage(intermediateTargetPage);
                firstSeek = false;
            }
        }

        @Override
        protected void onTargetFound(final View _targetView, final RecyclerView.State _state, final Action _action)
        {
            // Guards against a stopped scroller (-1) or pages rebuilt smaller since the scroll
            // started.
            if (targetPage != -1 && !pages.isEmpty() && targetPage < pages.size())
            {
                final int targetPosition = findPositionForPage(targetPage);
                final View targetPosView = findViewByPosition(targetPosition);
                final int currOffset = targetPosView != null ? getDecoratedTop(targetPosView) : 0;
                final Page targetPage = pages.get(this.targetPage);
                final int firstRowTop = targetPage.firstRowTop;
                // Final correction that lands the target page's first item at its firstRowTop. If
                // its view is missing, 0 is used as its top.
                _action.update(0, currOffset - firstRowTop, 400, pagedInterpolator);
            }
        }
    }


    /**
     * Posted by the touch listener so the settle runs after the current touch event is handled.
     */
    private class ScrollToPageRunnable implements Runnable
    {
        private int mPage;

        public void setTargetPage(final int page)
        {
            mPage = page;
        }

        @Override
        public void run()
        {
            // A fresh scroller is used for each settle.
            scroller = new PagedGridSmoothScroller();
            PagedGridLayoutManager.this.smoothScrollToPage(mPage);
        }
    }
}
