/*
 * Lays out adapter items as a grid, using a GridViewLayoutManager that this view creates itself;
 * the manager is paged or scrolling depending on the inherited paged flag, and layout managers set
 * from outside are rejected. The column count and default spacing come from the GridView styled
 * attributes read during init. onPostInit, which runs from Init.commit, installs the layout
 * manager, per-item padding and a scroll listener that relays offsets to registered
 * ScrollObservable listeners. During a drag, the inherited DragScroller calls scrollRecyclerView
 * to page up or down. A single tap ends edit mode, and every edit mode change rebinds all items.
 */
package com.amazon.firelauncher.appsgrid.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.utils.ViewUtils;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.ScrollObservable;
import com.amazon.firelauncher.appsgrid.EditModeController;

/**
 * A drag-enabled {@link RecyclerView} that lays out its items as a grid.
 */
public class GridView extends BaseDragRecyclerView implements ScrollObservable, EditModeController.EditModeListener {
    private static final String TAG = FireLog.getTag(GridView.class);

    private final ScrollObservable.SimpleScrollObservable scrollNotifier = new ScrollObservable.SimpleScrollObservable();
    private final Rect calcRect = new Rect();
    private int columns;
    private GestureDetector exitEditModeTapDetector;
    /** Spacing delegate handed to the layout manager; a default one is used until another is set. */
    private GridViewLayoutManager.SpacingDelegate spacingDelegate;
    private boolean paged;
    private PagedGridLayoutManager.OnTouchListener pagedOnTouchListener;
    /**
     * An optional listener that allows the grid view to notify whenever the grid view resets its scroll state
     */
    private GridScrollResetListener gridScrollResetListener;

    public GridView(final Context context) {
        super(context);
    }

    public GridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public GridView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(final Context context, final AttributeSet attrs, final int defStyle) {
        // This runs from the base constructor, before this class's field initializers. columns,
        // spacingDelegate and exitEditModeTapDetector have no initializers, so they keep the
        // values set here, while scrollNotifier and calcRect are still null at this point. Without
        // attrs, columns stays 0.
        if (attrs != null) {
            final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GridView, defStyle, 0);
            this.columns = ta.getInt(R.styleable.GridView_columns, 0);
            ta.recycle();
        }

        // The base init always receives 1 as defStyle, while the attribute reads in this method
        // use the defStyle given by the caller.
        super.init(context, attrs, 1);

        // The default delegate reads the spacing attributes. A later setSpacingDelegate call
        // replaces it.
        this.spacingDelegate = new DefaultSpacingDelegate(context, attrs, defStyle);

        exitEditModeTapDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(final MotionEvent e) {
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, "Handling grid view single tap");
                        }

                        // The tap acts only while edit mode is on; outside edit mode it does
                        // nothing here.
                        if (LauncherState.getEditModeController().isEditMode()) {
                            LauncherState.getEditModeController().endEditMode();
                        }

                        return super.onSingleTapUp(e);
                    }
                });
    }

    /**
     * Set a {@link GridScrollResetListener} to receive a callback when the grid view resets its scroll state
     * @param gridScrollResetListener The reset listener
     */
    public void setGridScrollResetListener(final GridScrollResetListener gridScrollResetListener) {
        this.gridScrollResetListener = gridScrollResetListener;
    }

    @Override
    protected void scrollRecyclerView(final int state) {
        // The state comes from DragScroller: SCROLL_UP pages up, SCROLL_DOWN pages down, and any
        // other value does nothing. The drag controller is disabled for 400 before each page move,
        // so it must already have been assigned by Init.commit.
        final GridViewLayoutManager layoutMgr = getLayoutManager();
        if (state == DragScroller.SCROLL_UP) {
            dragController.disableFor(400);
            layoutMgr.pageUp();

            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "drag scroll up");
            }
        } else if (state == DragScroller.SCROLL_DOWN) {
            dragController.disableFor(400);
            layoutMgr.pageDown();

            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "drag scroll down");
            }
        }
    }

    /**
     * The delegate is stored for any layout manager built later and is also pushed to the current
     * manager if one exists. The change therefore applies at once and survives resetLayoutManager.
     */
    public void setSpacingDelegate(final GridViewLayoutManager.SpacingDelegate spacingDelegate) {
        this.spacingDelegate = spacingDelegate;

        if (getLayoutManager() != null) {
            getLayoutManager().setSpacingDelegate(spacingDelegate);
        }
    }

    public void resetLayoutManager() {
        // The previous paged manager's touch listener is removed before initLayoutManager may add
        // a new one, so at most one paged listener stays attached.
        this.paged = isPaged();
        this.removeOnItemTouchListener(pagedOnTouchListener);
        final GridViewLayoutManager manager = initLayoutManager(this.columns);
        manager.setSpacingDelegate(spacingDelegate);
        // This calls the superclass method directly because this class's own setLayoutManager
        // always throws.
        super.setLayoutManager(manager);
    }

    /**
     * Paged mode attaches the manager's inner OnTouchListener to this view. The listener is kept
     * in pagedOnTouchListener so that resetLayoutManager can remove it later.
     */
    protected GridViewLayoutManager initLayoutManager(final int columns) {
        if (isPaged()) {
            PagedGridLayoutManager pagedManager = new PagedGridLayoutManager(getContext(), columns);
            pagedOnTouchListener = pagedManager.new OnTouchListener(getContext());
            addOnItemTouchListener(pagedOnTouchListener);
            return pagedManager;
        } else {
            return new GridViewLayoutManager(getContext(), columns);
        }
    }

    @Override
    public void setLayoutManager(final RecyclerView.LayoutManager layout) {
        // Managers are installed only through resetLayoutManager or createDefaultLayoutManager, so
        // outside callers cannot install one.
        throw new UnsupportedOperationException("GridView sets its own layout");
    }

    @Override
    public GridViewLayoutManager getLayoutManager() {
        // The cast holds because this class installs only GridViewLayoutManager instances. The
        // result can still be null, which is why getScroll and setSpacingDelegate check for it.
        return (GridViewLayoutManager) super.getLayoutManager();
    }

    @Override
    protected LayoutManager createDefaultLayoutManager(Context context) {
        // Builds a non-paged manager from the current column count and spacing delegate.
        final GridViewLayoutManager manager = new GridViewLayoutManager(getContext(), this.columns);
        manager.setSpacingDelegate(spacingDelegate);
        return manager;
    }

    /**
     * Forwards scroll query to the LayoutManager
     *
     * @return scrolling position away from default position
     */
    @Override
    public int getScroll() {
        // Returns 0 when no manager is installed, without asking the RecyclerView for an offset.
        return getLayoutManager() != null ? computeVerticalScrollOffset()
                : 0;
    }

    @Override
    public void registerOnScrollListener(final ScrollObservable.OnScrollListener scrollListener) {
        scrollNotifier.registerOnScrollListener(scrollListener);
    }

    @Override
    public void unregisterOnScrollListener(final ScrollObservable.OnScrollListener scrollListener) {
        scrollNotifier.unregisterOnScrollListener(scrollListener);
    }

    @Override
    public void onEditModeStart() {
        // notifyDataSetChanged rebinds every item, so each one can redraw for the current edit
        // mode. With no adapter, nothing happens.
        final Adapter adapter = getAdapter();

        // Rebind items for the new edit mode state
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEditModeEnd() {
        final Adapter adapter = getAdapter();

        // Rebind items for the new edit mode state
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void scrollTo(final int offsetX, final int offsetY) {
        // Only a reset to the top is supported: offsetX is ignored, and a nonzero offsetY only
        // logs a warning. If the grid is already at offset 0, nothing happens, not even the reset
        // callback.
        if (offsetY == 0) {
            if (getScroll() != 0) {
                // When part of the view is visible, the scroll is animated. When none of it is
                // visible, the jump is immediate and listeners are told offset 0 straight away.
                if (getLocalVisibleRect(calcRect)) {
                    smoothScrollToPosition(0);
                } else {
                    scrollToPosition(0);
                    scrollNotifier.notifyOnScrolled(0);
                }

                // The reset callback fires on both paths right after the scroll starts, so on the
                // animated path it can run before the animation ends.
                if (this.gridScrollResetListener != null) {
                    //callback about reset
                    this.gridScrollResetListener.onGridScrollReset();
                }
            }
        } else {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "scrollTo: can not scroll to a position other than 0");
            }
        }
    }

    @Override
    protected void onPostInit() {
        // This runs from Init.commit before the drag controller is assigned, so isPaged() already
        // reflects any Init.paged call. The manager is installed before the decoration and
        // listener below are added.
        resetLayoutManager();

        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final State state) {
                // Each item's offsets come from the layout manager's applyItemPadding for that
                // item's adapter position.
                final int position = parent.getChildAdapterPosition(view);
                ((GridViewLayoutManager) parent.getLayoutManager()).applyItemPadding(position, outRect);
            }
        });

        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                // The idle state maps to 0, and every other RecyclerView scroll state maps to 2
                // for ScrollObservable listeners.
                final int state = newState == RecyclerView.SCROLL_STATE_IDLE ? 0 : 2;
                scrollNotifier.notifyOnScrollStateChanged(state);
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                // Listeners receive the absolute offset from getScroll, not the dy delta.
                scrollNotifier.notifyOnScrolled(getScroll());
            }
        });
    }

    @Override
    public View focusSearch(final View focused, final int direction) {
        View result = super.focusSearch(focused, direction);

        // When focus can't move up inside the grid, hand it to the view set as next focus up.
        if (direction == FOCUS_UP) {
            // An upward result that is null or unchanged is replaced only if a view with the
            // next-focus-up id is found from the top-level view. Otherwise the original result,
            // which may be null, is returned.
            if (result == null || result == focused) {
                View nextFocus = ViewUtils.topLevelFindViewById(this, getNextFocusUpId());
                if (nextFocus != null) {
                    result = nextFocus;
                }
            }
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The detector sees every event, but its result is ignored, so taps still reach the
        // RecyclerView's own touch handling.
        exitEditModeTapDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * A SpacingDelegate used until another one is set with {@link #setSpacingDelegate}.
     */
    private static class DefaultSpacingDelegate implements GridViewLayoutManager.SpacingDelegate {
        private int rowHeight;
        private int columnPadding;
        private int marginLeft;
        private int marginRight;
        private int rowPadding;
        private int pageTop;
        private int scrollingAreaTop;

        /**
         * Each value is a pixel size read from the GridView attributes, or 0 when the attribute is
         * missing or attrs is null. Every page and row shares these values, whatever arguments the
         * getters receive.
         */
        public DefaultSpacingDelegate(final Context context, final AttributeSet attrs, final int defStyle) {
            if (attrs != null) {
                final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GridView, defStyle, 0);
                this.rowPadding = ta.getDimensionPixelSize(R.styleable.GridView_rowPadding, 0);
                this.rowHeight = ta.getDimensionPixelSize(R.styleable.GridView_rowHeight, 0);
                this.columnPadding = ta.getDimensionPixelSize(R.styleable.GridView_columnPadding, 0);
                this.marginLeft = ta.getDimensionPixelSize(R.styleable.GridView_marginLeft, 0);
                this.marginRight = ta.getDimensionPixelSize(R.styleable.GridView_marginRight, 0);
                this.pageTop = ta.getDimensionPixelSize(R.styleable.GridView_pageTop, 0);
                this.scrollingAreaTop = ta.getDimensionPixelSize(R.styleable.GridView_scrollingAreaTop, 0);

                ta.recycle();
            }
        }

        @Override
        public int getPageTop(final int page) {
            return this.pageTop;
        }

        @Override
        public int getHeaderHeight(final int page) {
            return 0; //no header
        }

        @Override
        public int getScrollingAreaTop() {
            return this.scrollingAreaTop;
        }

        @Override
        public int getRowPaddingTop(final int page, final int row) {
            return 0;
        }

        @Override
        public int getRowPaddingBottom(final int page) {
            return this.rowPadding;
        }

        @Override
        public int getColumnPadding(final int page) {
            return this.columnPadding;
        }

        @Override
        public int getMarginLeft(final int page, final int row) {
            return this.marginLeft;
        }

        @Override
        public int getMarginRight(final int page, final int row) {
            return this.marginRight;
        }

        @Override
        public int getRowHeight(final int page) {
            return this.rowHeight;
        }

        @Override
        public int getSpanSize(final int position) {
            //each item is a unit span
            return 1;
        }
    }

    /**
     * A listener that is notified whenever the grid can capture a reset of its internal scroll state
     */
    public interface GridScrollResetListener {

        /**
         * Called so that a client can be notified that the grid view has reset its scroll state.
         */
        void onGridScrollReset();
    }
}
