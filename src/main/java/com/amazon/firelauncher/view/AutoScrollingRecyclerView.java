/*
 * A horizontal carousel of cards that snaps one card at a time and advances on its own timer.
 * Touching the carousel pauses the timer, and touch exploration turns it off. init attaches a
 * one-step snap helper and symmetric spacing, and computes leftSnapEdge. startAutoScroll posts an
 * AutoScrollRunnable on the main handler; each run smooth-scrolls by getAutoScrollDistance and
 * reposts itself until stopAutoScroll clears the handler. onScrolled keeps the position inside the
 * adapter's repeated range, and the touch exploration listener switches the adapter's infinite
 * scroll and the auto scroll together.
 */
package com.amazon.firelauncher.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.widget.CarouselStateRecyclerView;
import com.amazon.firelauncher.R;

import java.lang.ref.WeakReference;

/**
 * Class that extends {@link CarouselStateRecyclerView} to show a horizontally scrollable
 * carousel of Featured Rotator cards
 */
public class AutoScrollingRecyclerView extends CarouselStateRecyclerView {

    private static final String TAG = FireLog.getTag(AutoScrollingRecyclerView.class);
    /**
     * Shared by every instance and passed to smoothScrollBy, so each rotation eases out at its
     * end.
     */
    private static final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    /**
     * Returned from getBufferImageCount.
     */
    private final int FR_IMAGE_BUFFER_COUNT = 1;
    /**
     * Mirrors the touch exploration state; while true, startAutoScroll returns early and
     * onScrolled skips its wraparound jumps.
     */
    private boolean inTouchMode;
    private AccessibilityManager accessibilityManager;
    private AccessibilityManager.TouchExplorationStateChangeListener touchExplorationStateChangeListener;
    /**
     * Milliseconds between rotations until setAutoRotationInterval replaces it.
     */
    private final int DEFAULT_AUTO_ROTATION_INTERVAL = 6000;
    /**
     * Bound to the main looper, so the runnables and their scrolls run on the UI thread;
     * stopAutoScroll empties this handler completely.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long autoRotationInterval = DEFAULT_AUTO_ROTATION_INTERVAL;
    /**
     * Set when a runnable is posted and cleared by stopAutoScroll, so repeated start calls from
     * touch events never post a second loop.
     */
    private boolean isAutoScrollingEnabled = false;
    /**
     * Pixel x of the decorated left edge of a centred card, computed once in init from the display
     * width.
     */
    private int leftSnapEdge;

    public AutoScrollingRecyclerView(Context context) {
        this(context, null);
    }

    public AutoScrollingRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScrollingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Requires an Activity context, because the display metrics lookup below casts the context to
     * Activity.
     */
    private void init(Context context) {

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "In init");
        }
        final SingleItemSnapHelper snapHelper = new SingleItemSnapHelper();
        snapHelper.attachToRecyclerView(this);
        addItemDecoration(new FeatureItemDecorator());

        // Left edge of an item (including its spacing) centered on the screen
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final Resources resources = context.getResources();
        final int width = displayMetrics.widthPixels;
        // Card width plus half spacing on both sides, matching the offsets FeatureItemDecorator
        // adds.
        final int itemWidth = resources.getDimensionPixelSize(R.dimen.fr_item_width) +
                resources.getDimensionPixelSize(R.dimen.item_half_spacing) * 2;
        // Example: display width 1920, card 600 and half spacing 20 give itemWidth 640 and
        // leftSnapEdge (1920 - 640) / 2 = 640.
        leftSnapEdge = (width - itemWidth) / 2;

        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        inTouchMode = accessibilityManager.isTouchExplorationEnabled();
        // Created here but registered only in onAttachedToWindow; with any other adapter type it
        // warns and leaves inTouchMode unchanged.
        touchExplorationStateChangeListener = enabled -> {
            if (!(getAdapter() instanceof FeatureRotatorAdapter)) {
                RuntimeUtils.warnOrDie(TAG, "Unsupported adapter type received");
                return;
            }
            final FeatureRotatorAdapter adapter = (FeatureRotatorAdapter) getAdapter();
            inTouchMode = enabled;
            // Entering touch exploration turns off infinite scrolling and cancels the timer;
            // leaving it restores both.
            if (inTouchMode) {
                adapter.disableInfiniteScroll();
                stopAutoScroll();
            } else {
                adapter.enableInfiniteScroll();
                startAutoScroll();
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (accessibilityManager != null) {
            // Read again because the state may have changed while the view was detached.
            inTouchMode = accessibilityManager.isTouchExplorationEnabled();
            accessibilityManager.addTouchExplorationStateChangeListener(touchExplorationStateChangeListener);
            // Calling the listener directly brings the adapter and the timer in line with the
            // current state on each attach, which also starts auto scroll when exploration is off.
            touchExplorationStateChangeListener.onTouchExplorationStateChanged(inTouchMode);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (accessibilityManager != null) {
            // Pairs with the registration in onAttachedToWindow, so a detached view gets no state
            // callbacks.
            accessibilityManager.removeTouchExplorationStateChangeListener(touchExplorationStateChangeListener);
        }
    }

    @Override
    protected void onScreenOff() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Feature Rotator, not resetting card to left");
        }
        // Do not reset card position
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent e) {
        // Interception sees touches even when a child card consumes them, so any press pauses
        // rotation and a release or cancel restarts it.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            stopAutoScroll();
        } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            startAutoScroll();
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent e) {
        // Also restarts on release or cancel when this view handles the gesture itself; the flag
        // in startAutoScroll turns the duplicate call into a no-op.
        if (MotionEvent.ACTION_UP == e.getAction() || MotionEvent.ACTION_CANCEL == e.getAction()) {
            startAutoScroll();
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrolled(final int dx, final int dy) {
        super.onScrolled(dx, dy);
        // The jumps apply only while infinite scroll is active, that is, outside touch
        // exploration.
        if (!inTouchMode) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
            if (linearLayoutManager == null) {
                RuntimeUtils.warnOrDie(TAG, "Could not get LayoutManager from RecyclerView");
                return;
            }
            if (!(getAdapter() instanceof FeatureRotatorAdapter)) {
                RuntimeUtils.warnOrDie(TAG, "Unsupported adapter type received");
                return;
            }
            final int currentFirstPosition = linearLayoutManager.findFirstVisibleItemPosition();
            final int originalItemCount = ((FeatureRotatorAdapter) getAdapter()).getOriginalItemCount();
            // An empty adapter returns here, before the modulo below could divide by zero.
            if (originalItemCount == 0) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Received 0 feature rotator item!");
                }
                return;
            }
            // Matches a later copy of the item at position 1. Example: 5 original items and first
            // visible 6 gives 6 % 5 = 1, so it scrolls to position 1 at the same pixel offset and
            // the view looks unchanged.
            if (currentFirstPosition != 1 && currentFirstPosition % originalItemCount == 1 ) {
                final View firstView = linearLayoutManager.findViewByPosition(currentFirstPosition);
                // The decorated left edge minus padding keeps the partial scroll of the card that
                // is currently first.
                final int offset = firstView == null ? 0
                        : linearLayoutManager.getDecoratedLeft(firstView) - getPaddingLeft();
                linearLayoutManager.scrollToPositionWithOffset(1, offset);
            } else if (currentFirstPosition == 0) {
                // At the very first position, jump forward by one full set of items
                linearLayoutManager.scrollToPositionWithOffset(originalItemCount, -computeHorizontalScrollOffset());
            }
        }
    }

    /**
     * Aligns the start item of the recyclerview to the snap position
     */
    void alignToStartPosition() {
        // Both must be set before the position can be changed.
        if (getAdapter() == null || getLayoutManager() == null) {
            RuntimeUtils.warnOrDie(TAG, "Recyclerview is uninitialized");
            return;
        }
        final int originalItemCount = ((FeatureRotatorAdapter) getAdapter()).getOriginalItemCount();
        final LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        // Places position originalItemCount, the start of the second set of items, at
        // leftSnapEdge, so the user can also scroll backwards from the start.
        layoutManager.scrollToPositionWithOffset(originalItemCount, leftSnapEdge);
    }

    /**
     * Starts the auto scrolling of the RecyclerView, this performs a smooth scroll
     * every rotation interval.
     */
    void startAutoScroll() {
        // Touch exploration blocks auto scroll completely; it resumes through the listener once
        // exploration is off.
        if (inTouchMode) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Recyclerview cannot start auto scroll in accessibility mode");
            }
            return;
        }
        if (isAutoScrollingEnabled) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Recyclerview is already auto scrolling");
            }
            return;
        }
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "starting auto scroll");
        }
        // The weak reference keeps a pending runnable from holding the view; if the view has been
        // collected, run returns without reposting.
        final Runnable runnable = new AutoScrollRunnable(new WeakReference<>(this));
        // The first rotation waits a full interval.
        mainHandler.postDelayed(runnable, autoRotationInterval);
        isAutoScrollingEnabled = true;
    }

    /**
     * Stops the auto scrolling of the RecyclerView.
     */
    public void stopAutoScroll() {
        if (!isAutoScrollingEnabled) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Recyclerview is already stopped scrolling");
            }
            return;
        }
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "stopping auto scroll");
        }
        // A null token removes every pending callback and message on this handler, including the
        // self-reposting runnable.
        mainHandler.removeCallbacksAndMessages(null);
        isAutoScrollingEnabled = false;
    }

    /**
     * @return true if the carousel is running with auto scroll mode.
     * false otherwise.
     */
    public boolean isAutoScrollEnabled() {
        return isAutoScrollingEnabled;
    }

    /**
     * Sets the auto rotation interval associated with the recycler view
     * @param autoRotationInterval
     *          the auto scrolling interval (in milliseconds)
     */
    void setAutoRotationInterval(final long autoRotationInterval) {
        // A new value takes effect at the next repost, because run reads the field each time.
        if (this.autoRotationInterval == autoRotationInterval) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Same rotation interval received, skipping updating interval.");
            }
            return;
        }
        this.autoRotationInterval = autoRotationInterval;
    }

    /**
     * Returns the pixels that move the last visible card's left edge to leftSnapEdge, or 0 when no
     * such view exists. Example: leftSnapEdge 640 and that card at left 1300 give 660.
     */
    private int getAutoScrollDistance() {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        if (layoutManager == null) {
            RuntimeUtils.warnOrDie(TAG, "Could not get LayoutManager from RecyclerView");
            return 0;
        }
        final int currentLastItemPosition = layoutManager.findLastVisibleItemPosition();
        final View lastVisibleChild = layoutManager.findViewByPosition(currentLastItemPosition);
        if (lastVisibleChild == null) {
            return 0;
        }
        return lastVisibleChild.getLeft() - leftSnapEdge;
    }

    @Override
    public int getBufferImageCount() {
        return FR_IMAGE_BUFFER_COUNT;
    }

    /**
     * Adds half spacing on each side of every card, so neighbours are a full spacing apart; init's
     * itemWidth assumes these offsets.
     */
    private static final class FeatureItemDecorator extends ItemDecoration {
        @Override
        public void getItemOffsets(final Rect outRect,
                                   final View view,
                                   final RecyclerView parent,
                                   final RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            final int itemSpacing = view.getResources().getDimensionPixelSize(R.dimen.item_half_spacing);
            outRect.left = outRect.right = itemSpacing;
        }
    }

    /**
     *  A snap helper that only allows scrolling one item at a time
     */
    private static final class SingleItemSnapHelper extends LinearSnapHelper {

        /**
         * Only the sign of the fling velocity counts. A negative velocity moves one item back, and
         * any other value moves one forward, zero included. The result is clamped to 0 through
         * itemCount - 1; for example, snap view 4 with velocityX -2000 gives 3.
         */
        @Override
        public int findTargetSnapPosition(final LayoutManager layoutManager, final int velocityX, final int velocityY) {
            final View currentView = findSnapView(layoutManager);
            if (currentView == null) {
                return RecyclerView.NO_POSITION;
            }
            final int currentPosition = layoutManager.getPosition(currentView);
            int additionalModifier = 0;
            if (layoutManager.canScrollHorizontally()) {
                additionalModifier = velocityX < 0 ? -1 : 1;
            }
            return Math.min(layoutManager.getItemCount() - 1, Math.max(currentPosition + additionalModifier, 0));
        }
    }

    /**
     * One scheduled rotation step that reposts itself, forming the auto scroll loop.
     */
    private static final class AutoScrollRunnable implements Runnable {

        private WeakReference<AutoScrollingRecyclerView> recyclerViewReference;

        private AutoScrollRunnable(final WeakReference<AutoScrollingRecyclerView> recyclerViewReference) {
            this.recyclerViewReference = recyclerViewReference;
        }

        /**
         * Runs the logic for auto scrolling
         */
        @Override
        public void run() {
            // Null once the view has been collected; returning here ends the loop.
            final AutoScrollingRecyclerView recyclerView = recyclerViewReference.get();
            if (recyclerView == null) {
                return;
            }

            recyclerView.smoothScrollBy(recyclerView.getAutoScrollDistance(), 0, DECELERATE_INTERPOLATOR);
            // Reposts with the current interval, so the loop runs until stopAutoScroll removes it.
            recyclerView.mainHandler.postDelayed(this, recyclerView.autoRotationInterval);
        }
    }


}
