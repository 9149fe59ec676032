package com.amazon.firelauncher.appsgrid.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.amazon.firelauncher.appsgrid.ui.drag.DragContainer;
import com.amazon.firelauncher.appsgrid.ui.drag.DragController;
import com.amazon.firelauncher.appsgrid.ui.drag.ScrollZoneHandler;
import com.amazon.firelauncher.view.ScrollingLinearRecyclerView;

/**
 * An improved generic {@link ScrollingLinearRecyclerView} which provides item dragging functionality.
 */
public abstract class BaseDragRecyclerView extends ScrollingLinearRecyclerView
        implements DragContainer {
    /**
     * Delay in ms before the view checks if we should scroll to another page if a draggable
     * is hovering over the top or bottom edge of the viewable area.
     */
    protected static final int SCROLL_DELAY = 1000;

    /**
     * Stays null until Init.commit() runs. onPause and the four drag callbacks dereference it, so
     * commit must come first.
     */
    protected DragController dragController;
    private boolean paged;
    /**
     * Created by init(Context, AttributeSet, int) during construction, so init() returns the same
     * Init for the life of the view.
     */
    private Init init;

    public BaseDragRecyclerView(final Context context) {
        super(context);
        init(context, null, 1);
    }

    public BaseDragRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 1);
    }

    public BaseDragRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @Override
    protected void init(final Context context, final AttributeSet attrs, final int defStyle) {
        super.init(context, attrs, defStyle);

        // Each view holds one Init. Callers chain its setters and finish with commit().
        init = new Init();
    }

    /**
     * Bind DragContainer to DragController
     * the sequence could not be changed.
     *
     * @return Init
     * <p>
     * create a Init object;
     * bind to DragContainer
     */
    public Init init() {
        return init;
    }

    /**
     * Retrieve dragController, which manage the current drag& drop event
     *
     * @return DragController dragController
     * <p>
     * dragging controller
     */
    public DragController getDragController() {
        return dragController;
    }

    public void onPause() {
        this.dragController.reset();
    }

    /**
     * Return whether or not this view is being operated in paged mode.
     *
     * @return true if this view is paged-- mainly affects how gestures are handled
     */
    public boolean isPaged() {
        return paged;
    }

    @Override
    public void onHover(final int x, final int y, final Object Data) {
        this.dragController.onDrag(x, y);
    }

    @Override
    public void onDrop(final int x, final int y, final Object data) {
        this.dragController.onDragEnd();
    }

    @Override
    public void onEnter(final Object data) {
        this.dragController.onDragEnter(data);
    }

    @Override
    public void onLeave(final Object data) {
        this.dragController.onDragLeave();
    }

    /**
     * Callback which allows subclasses to handle processing initialization, after the Init object has been
     * constructed but before it has been committed.
     */
    protected void onPostInit() {
        // Do nothing
    }

    protected abstract void scrollRecyclerView(int state);

    public class Init {
        protected DragController dragController;
        protected String contentDescription;

        protected Init() {
            // Writes the outer view's paged flag, so every new Init starts out non-paged.
            paged = false;
        }

        /**
         * Bind DragController with DragContainer
         * it is the critical initialization step
         * that set dragController to BaseDragRecyclerView
         *
         * @param dragController object
         * @return Init
         * <p>
         * Create Init object after DragController object binding
         */
        public Init dragController(final DragController dragController) {
            this.dragController = dragController;
            return this;
        }

        /**
         * Set if this view is being operated in paged mode.
         *
         * @param pagedMode Is this a paged view operating in a paged window manager?
         * @return Init object with specified value
         */
        public Init paged(final boolean pagedMode) {
            paged = pagedMode;
            return this;
        }

        public Init withContentDescription(final String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        /**
         * Commit a set of setting to DragController
         * including dragController
         * ,set ScrollZoneHandler and set ContentDescription
         */
        public void commit() {
            // Subclass setup runs before dragController is assigned below, so onPostInit must not
            // use it.
            onPostInit();

            // init is the outer view's only Init, so this copies the controller passed to
            // dragController(...).
            BaseDragRecyclerView.this.dragController = init.dragController;

            // Needs dragController(...) to have been called first, or this field is still null.
            // Each commit installs a new DragScroller.
            this.dragController.setScrollZoneHandler(new DragScroller(SCROLL_DELAY));
            setContentDescription(init.contentDescription);
        }
    }

    protected class DragScroller implements ScrollZoneHandler {
        protected static final int SCROLL_UP = 1;
        protected static final int SCROLL_DOWN = 2;
        protected static final int NO_SCROLL = 0;
        private final int scrollDelay;
        private final Runnable scrollRunnable = new Runnable() {
            @Override
            public void run() {
                postScrollOnUiThread();
            }
        };
        /**
         * NO_SCROLL means idle. Any other value keeps scrollRunnable rescheduling itself.
         */
        private int state = NO_SCROLL;

        public DragScroller(final int scrollDelay) {
            this.scrollDelay = scrollDelay;
        }

        @Override
        public void onItemOverTop() {
            // Only starts from idle. Repeated hovers don't restart the timer, and going straight
            // from top to bottom without onItemLeave keeps scrolling up.
            if (state == NO_SCROLL) {
                state = SCROLL_UP;
                postScroll();
            }
        }

        @Override
        public void onItemOverBottom() {
            if (state == NO_SCROLL) {
                state = SCROLL_DOWN;
                postScroll();
            }
        }

        @Override
        public void onItemLeave() {
            // Only clears the state. A run already posted sees NO_SCROLL and stops without
            // scrolling.
            state = NO_SCROLL;
        }

        private void postScroll() {
            // Removing first keeps at most one pending runnable, so scrolls never double up.
            removeCallbacks(scrollRunnable);
            // The first scroll runs on the next UI loop pass. Later ones follow every scrollDelay
            // ms, which is 1000 with SCROLL_DELAY.
            post(scrollRunnable);
        }

        private void postScrollOnUiThread() {
            if (state == NO_SCROLL) {
                return;
            }

            // Scroll, then reschedule. This repeats until the state goes back to NO_SCROLL.
            scrollRecyclerView(state);
            removeCallbacks(scrollRunnable);
            postDelayed(scrollRunnable, scrollDelay);
        }
    }
}
