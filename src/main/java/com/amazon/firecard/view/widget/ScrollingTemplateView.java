/*
 * Watches touches that pass through to the carousel RecyclerView with ID item_list and paints left
 * and right EdgeEffect glows over it. dispatchTouchEvent lets the children handle each event
 * first, then feeds down, move, up and cancel events into tracking state. A drag past the touch
 * slop while the carousel is at an end pulls a glow, and a fast release starts a shadow Scroller
 * fling. When the RecyclerView then reports SCROLL_STATE_IDLE, the Scroller's leftover velocity is
 * absorbed into the glow at the end it reached. RecyclerView scroll and child attach callbacks
 * refresh the active CarouselImageState and notify the registered listeners.
 */
package com.amazon.firecard.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.EdgeEffect;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.ArraySet;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.DebugSettings;
import com.amazon.firecard.view.R;
import com.amazon.firecard.view.images.extractor.CarouselImageState;

/**
 * A subclass of {@link LinearLayout} which watches touch gestures over its carousel and draws
 * overscroll glows when the carousel is pulled or flung past its ends.
 */
public class ScrollingTemplateView extends LinearLayout implements ScrollingTemplateViewCallbacks {
    private static final String TAG = FireLog.getTag("ScrollingTemplateView");

    /**
     * Quintic ease-out, f(t) = (t - 1)^5 + 1. It gives f(0) = 0, f(1) = 1 and f(0.5) = 1 - 0.03125
     * = 0.96875, so most of the motion happens early. It is handed to the Scroller that shadows
     * carousel flings.
     */
    private static final Interpolator RECYCLER_VIEW_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    /**
     * Notified from onScrolled with the RecyclerView's horizontal delta, and managed through the
     * ScrollingTemplateViewCallbacks add and remove methods.
     */
    private final ArraySet<ScrollListener> scrollListeners = new ArraySet<>();
    /**
     * Notified when a carousel child attaches or detaches, but only while a carousel state is
     * active.
     */
    private final ArraySet<ItemVisibilityChangeListener> itemVisibilityChangeListeners = new ArraySet<>();

    /**
     * Set in onFinishInflate, so activateCarouselState, the end checks and the touch bounds check
     * all need inflation to have finished first.
     */
    private CarouselStateRecyclerView carouselRecyclerView;

    /**
     * Platform touch slop in pixels. The accumulated horizontal movement must exceed it before
     * moves count as a carousel scroll.
     */
    private int touchSlop;
    /**
     * Fling bounds from ViewConfiguration in pixels per second, the same unit that
     * computeCurrentVelocity(1000) yields in onUp.
     */
    private int minFlingVelocity;
    private int maxFlingVelocity;

    /**
     * Created on the first fling and reused after that. It only simulates the fling so the
     * remaining velocity is known when the carousel stops; no view is moved by it.
     */
    private Scroller scroller;
    /**
     * Null until first pulled or absorbed. invalidateGlows resets it to null so that the next use
     * rebuilds it with the current size and color.
     */
    private EdgeEffect leftGlow;
    private EdgeEffect rightGlow;
    /**
     * Pixels by which draw pushes each glow outward past the view's left or right edge, read from
     * the debug settings.
     */
    private int glowOffset;

    private boolean useCustomOverscrollColor;

    /**
     * Obtained on the first carousel down event and reused afterwards; it is cleared whenever
     * scroll tracking starts or stops.
     */
    private VelocityTracker velocityTracker;
    /**
     * Last x seen in the tracked gesture, set to -1 when tracking stops.
     */
    private float lastTouchX;
    /**
     * Signed horizontal distance since the down event, compared against touchSlop.
     */
    private float totalTouchX;
    /**
     * True from a carousel down event until up, cancel or the start of a fling.
     */
    private boolean isTrackingCarouselScroll;
    /**
     * True from the start of a shadow fling until the carousel goes idle or the gesture ends.
     */
    private boolean isTrackingCarouselFling;
    /**
     * When null, the attach and scroll callbacks skip the state update, and the attach callbacks
     * also skip the visibility listeners.
     */
    private CarouselImageState activeCarouselState;

    final RecyclerView.OnChildAttachStateChangeListener childAttachStateChangeListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(final View child) {
            if (activeCarouselState != null) {
                // Notify change to currently attached items as well as the new item
                notifyItemChangeListeners();
                // The state is recomputed from the RecyclerView's current children after the
                // listeners have been told.
                activeCarouselState.update(carouselRecyclerView);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(final View child) {
            if (activeCarouselState != null) {
                notifyItemChangeListeners();
                activeCarouselState.update(carouselRecyclerView);
            }
        }

        private void notifyItemChangeListeners() {
            for (int i = itemVisibilityChangeListeners.size() - 1; i >= 0; i--) {
                ItemVisibilityChangeListener listener = itemVisibilityChangeListeners.valueAt(i);
                listener.onItemVisibilityChanged();
            }
        }
    };

    final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            if (activeCarouselState != null) {
                activeCarouselState.update(carouselRecyclerView);
            }
            // Scroll listeners get every dx even when no carousel state is active; only the state
            // update depends on it.
            notifyScrollListeners(dx);
        }

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
            // Only the IDLE state is acted on, to hand any leftover fling velocity to the glows.
            ScrollingTemplateView.this.onCarouselScrollStateChanged(newState);
        }

        private void notifyScrollListeners(final int dx) {
            for (int i = scrollListeners.size() - 1; i >= 0; i--) {
                ScrollListener listener = scrollListeners.valueAt(i);
                listener.onScrolled(dx);
            }
        }
    };

    private final DebugSettings.CAROUSELS.Listener debugListener = new DebugSettings.CAROUSELS.Listener() {
        @Override
        public void onChanged() {
            useCustomOverscrollColor = DebugSettings.CAROUSELS.shouldUseCustomOverscrollColor();
            glowOffset = DebugSettings.CAROUSELS.getOverscrollGlowOffset();
            // The glows are dropped because a glow's color is applied only when it is created.
            invalidateGlows();
        }
    };

    public ScrollingTemplateView(final Context context) {
        super(context);
        init(context);
    }

    public ScrollingTemplateView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollingTemplateView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ScrollingTemplateView(final Context context, final AttributeSet attrs, final int defStyleAttr,
                                 final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(final Context context) {
        // ViewGroups skip their own draw pass by default. Without this call, the overridden draw
        // that paints the glows could be bypassed.
        setWillNotDraw(false);

        final ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();

        glowOffset = DebugSettings.CAROUSELS.getOverscrollGlowOffset();
        useCustomOverscrollColor = DebugSettings.CAROUSELS.shouldUseCustomOverscrollColor();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The cast throws ClassCastException if the view with this ID has another type; a missing
        // view raises the explicit error below.
        final CarouselStateRecyclerView recyclerView = (CarouselStateRecyclerView) findViewById(R.id.item_list);
        if (recyclerView == null) {
            throw new IllegalArgumentException("ScrollingTemplateView must contain a "
                    + "CarouselRecyclerView which should have ID item_list");
        }
        carouselRecyclerView = recyclerView;

        // The glows are drawn by this view instead of the RecyclerView.
        carouselRecyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        // These two registrations drive the activeCarouselState updates, the listener
        // notifications and the IDLE check that ends a fling.
        carouselRecyclerView.addOnChildAttachStateChangeListener(childAttachStateChangeListener);
        carouselRecyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void addScrollListener(final ScrollListener listener) {
        scrollListeners.add(listener);
    }

    @Override
    public void removeScrollListener(final ScrollListener listener) {
        scrollListeners.remove(listener);
    }

    @Override
    public void addItemVisibilityChangeListener(final ItemVisibilityChangeListener listener) {
        itemVisibilityChangeListeners.add(listener);
    }

    @Override
    public void removeItemVisibilityChangeListener(final ItemVisibilityChangeListener listener) {
        itemVisibilityChangeListeners.remove(listener);
    }

    /**
     * Stores the state for this view's callbacks and passes it to the RecyclerView; a null state
     * makes the callbacks here skip their updates.
     */
    public void activateCarouselState(final CarouselImageState imageState) {
        this.activeCarouselState = imageState;
        carouselRecyclerView.setActiveCarouselState(imageState);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, paired with the removal in onDetachedFromWindow.
        DebugSettings.CAROUSELS.addListener(debugListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DebugSettings.CAROUSELS.removeListener(debugListener);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Glows take their size from the width and height when they are created, so a resize
        // forces them to be rebuilt.
        invalidateGlows();
    }

    private void invalidateGlows() {
        leftGlow = null;
        rightGlow = null;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent e) {
        // Children, including the carousel, handle the event first. This view only observes it and
        // returns their result unchanged, so it never takes the gesture away from them.
        boolean retVal = super.dispatchTouchEvent(e);

        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(e);
                break;

            case MotionEvent.ACTION_MOVE:
                onMove(e);
                break;

            case MotionEvent.ACTION_UP:
                onUp(e);
                break;

            case MotionEvent.ACTION_CANCEL:
                onCancel(e);
                break;
        }
        return retVal;
    }

    private void onDown(final MotionEvent e) {
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, "onDown(e=" + e + ")");
        }

        // Only gestures that start inside the carousel's bounds are tracked.
        if (isCarouselTouch(e)) {
            startTrackingScroll(e);
        }
    }

    private void onMove(final MotionEvent e) {
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, "onMove(e=" + e + ")");
        }

        if (isTrackingCarouselScroll) {
            velocityTracker.addMovement(e);

            final float currentx = e.getX();
            final float dx = currentx - lastTouchX;

            totalTouchX = totalTouchX + dx;
            lastTouchX = currentx;

            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, "dx=" + dx + ", totalX=" + totalTouchX);
            }

            // The slop check uses the running total, but the glow is driven by this event's dx
            // alone. With a slop of 8 and moves of 5 px, the first move (total 5) is ignored and
            // the second (total 10) forwards dx = 5. Every later move is forwarded too, until
            // tracking stops.
            if (Math.abs(totalTouchX) > touchSlop) {
                onCarouselScroll(dx, e.getY());
            }
        }
    }

    private void onUp(final MotionEvent e) {
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, "onUp(e=" + e + ")");
        }

        if (isTrackingCarouselScroll) {
            velocityTracker.addMovement(e);
            // Passing 1000 gives pixels per second, the same unit as the fling bounds.
            velocityTracker.computeCurrentVelocity(1000);
            // Positive x velocity means the finger moved right, toward the carousel's left end. If
            // the speed exceeds minFlingVelocity and onCarouselFling starts a shadow fling, only
            // scroll tracking stops and the glows wait until the carousel goes idle. Otherwise the
            // gesture ends and the glows are released.
            final float velocity = velocityTracker.getXVelocity();

            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, "velocity=" + velocity + ", minVelocity=" + minFlingVelocity
                        + ", maxVelocity=" + maxFlingVelocity);
            }

            // While we still have horizontal velocity, apply a fling to the carousel. Otherwise,
            // we've slowed to a stop.
            if (Math.abs(velocity) > minFlingVelocity && onCarouselFling(e.getX(), velocity)) {
                // We are still flinging. Stop tracking the scroll so we aren't called again until
                // the fling ends.
                stopTrackingScroll();
            } else {
                // We are not flinging. Call onEnd().
                onEnd();
            }
        }
    }

    private void onCancel(final MotionEvent e) {
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, "onCancel(" + e + ")");
        }

        // Runs even when nothing was tracked; each reset step checks for a null tracker, scroller
        // or glow.
        onEnd();
    }

    /**
     * Clears both scroll and fling tracking and starts the release animation on any glow still
     * pulled.
     */
    private void onEnd() {
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, "onEnd()");
        }

        // Reset all tracking state.
        stopTrackingScroll();
        stopTrackingFling();
        releaseGlows();
    }

    /**
     * Reuses one VelocityTracker across gestures, clearing samples from the previous gesture
     * before adding the down event.
     */
    private void startTrackingScroll(final MotionEvent e) {
        isTrackingCarouselScroll = true;
        lastTouchX = e.getX();
        totalTouchX = 0.0f;

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }

        velocityTracker.addMovement(e);
    }

    private void stopTrackingScroll() {
        isTrackingCarouselScroll = false;
        if (velocityTracker != null) {
            velocityTracker.clear();
        }
        lastTouchX = -1.0f;
        totalTouchX = 0.0f;
    }

    /**
     * Aborts any earlier simulation so a new fling starts from fresh state.
     */
    private void startTrackingFling() {
        isTrackingCarouselFling = true;
        if (scroller == null) {
            scroller = new Scroller(getContext(), RECYCLER_VIEW_INTERPOLATOR);
        } else {
            scroller.abortAnimation();
        }
    }

    private void stopTrackingFling() {
        isTrackingCarouselFling = false;
        if (scroller != null) {
            scroller.abortAnimation();
        }
    }

    /**
     * Compares this view's touch coordinates with the RecyclerView's bounds, which are in its
     * parent's coordinates; points on the edges count as inside.
     */
    private boolean isCarouselTouch(final MotionEvent e) {
        final float x = e.getX();
        final float y = e.getY();

        return (x >= carouselRecyclerView.getLeft() && x <= carouselRecyclerView.getRight()) &&
                (y >= carouselRecyclerView.getTop() && y <= carouselRecyclerView.getBottom());
    }

    /**
     * A pull only happens at an end. When pullGlows reports nothing animating, movement away from
     * an end releases a glow that was being pulled, so it retracts as the finger backs off.
     */
    private void onCarouselScroll(final float dx, final float y) {
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, "onScrolled(dx=" + dx + ", y=" + y + ')');
        }

        // If there is horizontal movement, play the appropriate edge effect.
        if (dx != 0 && !pullGlows(dx, y)) {
            maybeReleaseGlows(dx);
        }
    }

    private boolean onCarouselFling(final float x, final float vx) {
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, "onFling(x=" + x + ", vx=" + vx + ")");
        }

        // A rightward finger velocity (vx > 0) moves the content toward the left end. A fling
        // toward an end that is already reached is refused, and onUp then ends the gesture
        // instead.
        final boolean canGoLeft = vx > 0;
        final boolean canGoRight = vx < 0;

        if (canGoLeft && isAtLeftEnd()) {
            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, "going left, but already at left end, aborting fling");
            }
            return false;
        }

        if (canGoRight && isAtRightEnd()) {
            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, "going right, but already at right end, aborting fling");
            }
            return false;
        }

        // Start tracking the fling, then fling the scroller with the velocity clamped to the
        // maximum fling velocity.
        startTrackingFling();

        // Keeps the sign and caps the magnitude: vx = -9000 with maxFlingVelocity 8000 gives
        // -8000, while vx = 3000 stays 3000.
        final int clampedVelocityX = Math.round(Math.signum(vx) * Math.min(maxFlingVelocity, Math.abs(vx)));
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, "starting fling, v=" + clampedVelocityX);
        }

        // Starts at the touch x with unbounded limits, so the simulation does not stop at a
        // boundary; only its velocity and direction are read later.
        scroller.fling((int) x, 0, clampedVelocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE,
                Integer.MIN_VALUE, Integer.MAX_VALUE);
        return true;
    }

    private void onCarouselScrollStateChanged(final int newState) {
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, "onScrollStateChanged(state=" + describeScrollState(newState) + ")");
        }

        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                // If we are tracking a fling, transfer the scroller's velocity to the glows.
                // Otherwise, the absorb will be spurious.
                if (isTrackingCarouselFling) {
                    // computeScrollOffset advances the simulation to now, so getCurrVelocity
                    // reflects how fast the fling would still be moving when the carousel stopped.
                    // That velocity has no sign, so the direction comes from comparing the final
                    // and start x.
                    if (scroller != null && !scroller.isFinished() && scroller.computeScrollOffset()) {
                        final float velocity = scroller.getCurrVelocity();
                        final int direction = scroller.getFinalX() > scroller.getStartX() ? 1 : -1;

                        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                            FireLog.v(TAG, "now idle. velocity=" + velocity + ", direction=" + direction);
                        }

                        // A positive result reaches the left glow and a negative one the right
                        // glow, each only if the carousel is at that end.
                        absorbGlows(velocity * direction);
                        stopTrackingFling();
                    } else {
                        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                            FireLog.v(TAG, "scroller already finished");
                        }
                    }
                } else {
                    if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                        FireLog.v(TAG, "not flinging");
                    }
                }
                break;

            case RecyclerView.SCROLL_STATE_DRAGGING:
            case RecyclerView.SCROLL_STATE_SETTLING:
                // Intentionally left blank
                break;
        }
    }

    private static String describeScrollState(final int state) {
        switch (state) {
            case RecyclerView.SCROLL_STATE_IDLE:
                return "IDLE";

            case RecyclerView.SCROLL_STATE_DRAGGING:
                return "DRAGGING";

            case RecyclerView.SCROLL_STATE_SETTLING:
                return "SETTLING";

            default:
                return "UNKNOWN";
        }
    }

    /**
     * Left pull example: dx = 30 on a 600 px wide, 400 px tall view with y = 100 gives a
     * displacement of 0.05 and normalizedY of 0.75. The left glow is drawn rotated 270 degrees, so
     * its width axis runs bottom to top and y must be flipped. The right glow is rotated 90
     * degrees and uses y / height directly, which is 0.25 here. Returns true only when a glow is
     * still animating.
     */
    private boolean pullGlows(final float dx, final float y) {
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, "pullGlows(dx=" + dx + ")");
        }
        boolean invalidate = false;

        // Pull the left edge if we're in the left overscroll area.
        if (dx > 0 && isAtLeftEnd()) {
            ensureLeftGlow();
            final float displacement = dx / getWidth();
            final float normalizedY = 1 - y / getHeight();

            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, "Pulling leftGlow by " + displacement + ", " + normalizedY);
            }

            leftGlow.onPull(displacement, normalizedY);
            invalidate = !leftGlow.isFinished();
        }

        // Pull the right edge if we're in the right overscroll area.
        if (dx < 0 && isAtRightEnd()) {
            ensureRightGlow();
            float displacement = -dx / getWidth();
            float normalizedY = y / getHeight();

            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, "Pulling rightGlow by " + displacement + ", " + normalizedY);
            }

            rightGlow.onPull(displacement, normalizedY);
            invalidate |= !rightGlow.isFinished();
        }

        if (invalidate) {
            postInvalidateOnAnimation();
        }

        return invalidate;
    }

    /**
     * Releases a glow only when the finger moves away from its end: negative dx for the left glow,
     * positive dx for the right. A glow that was never created or has finished is left alone.
     */
    private void maybeReleaseGlows(final float dx) {
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, "maybeReleaseGlows(dx=" + dx + ")");
        }

        boolean invalidate = false;

        if (leftGlow != null && !leftGlow.isFinished() && dx < 0) {
            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, "Releasing leftGlow");
            }

            leftGlow.onRelease();
            invalidate = !leftGlow.isFinished();
        }

        if (rightGlow != null && !rightGlow.isFinished() && dx > 0) {
            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, "Releasing rightGlow");
            }

            rightGlow.onRelease();
            invalidate |= !rightGlow.isFinished();
        }

        if (invalidate) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * Positive velocity feeds the left glow and negative velocity the right glow, each only if the
     * carousel sits at that end. The float is truncated to an int for onAbsorb.
     */
    private void absorbGlows(final float velocity) {
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, "absorbGlows(" + velocity + ')');
        }

        boolean invalidate = false;

        if (velocity > 0 && isAtLeftEnd()) {
            ensureLeftGlow();
            leftGlow.onAbsorb((int) velocity);
            invalidate = !leftGlow.isFinished();
        }

        if (velocity < 0 && isAtRightEnd()) {
            ensureRightGlow();
            rightGlow.onAbsorb((int) velocity);
            invalidate |= !rightGlow.isFinished();
        }

        if (invalidate) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * Used when a gesture ends. Unlike maybeReleaseGlows, it releases both existing glows whatever
     * the direction.
     */
    private void releaseGlows() {
        boolean invalidate = false;

        if (leftGlow != null) {
            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, "Releasing leftGlow");
            }

            leftGlow.onRelease();
            invalidate = !leftGlow.isFinished();
        }

        if (rightGlow != null) {
            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, "Releasing rightGlow");
            }

            rightGlow.onRelease();
            invalidate |= !rightGlow.isFinished();
        }

        if (invalidate) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * True only when adapter position 0 is the first visible item and its decorated left edge is
     * at or right of the left padding. With padding 16, a left of 16 counts, while a left of 10
     * (partly scrolled off) does not. Any other layout manager reports not at the end once
     * warnOrDie returns.
     */
    private boolean isAtLeftEnd() {
        if (!(carouselRecyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            RuntimeUtils.warnOrDie(TAG, "LayoutManager should be of LinearLayoutManager type"
                    + " instead found " + carouselRecyclerView.getLayoutManager());
            return false;
        }

        int firstVisibleItemPosition = ((LinearLayoutManager) carouselRecyclerView.getLayoutManager())
                .findFirstVisibleItemPosition();
        boolean sufficientlyLeft = false;

        if (firstVisibleItemPosition == 0) {
            // This position is the first position in the adapter. It is therefore definitely the
            // left-most item. Now, double-check the view holder, itself.
            RecyclerView.ViewHolder holder = carouselRecyclerView.findViewHolderForAdapterPosition(firstVisibleItemPosition);
            // A null holder, such as before layout, counts as not at the end.
            if (holder != null) {
                int leftPadding = carouselRecyclerView.getPaddingLeft();

                sufficientlyLeft = carouselRecyclerView.getLayoutManager().getDecoratedLeft(holder.itemView) >=
                        leftPadding;
            }
        }

        return sufficientlyLeft;
    }

    private boolean isAtRightEnd() {
        if (!(carouselRecyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            RuntimeUtils.warnOrDie(TAG, "LayoutManager should be of LinearLayoutManager type"
                    + " instead found " + carouselRecyclerView.getLayoutManager());
            return false;
        }

        // With no adapter, the end is reported only when the last visible position is 0. Otherwise
        // the last adapter position must be the last visible item, and its decorated right must
        // not pass the width minus the right padding; a width of 600 and padding of 16 give a
        // limit of 584.
        RecyclerView.Adapter adapter = carouselRecyclerView.getAdapter();
        int lastVisibleItemPosition = ((LinearLayoutManager) carouselRecyclerView.getLayoutManager())
                .findLastVisibleItemPosition();
        boolean sufficientlyRight = false;

        if (adapter == null) {
            sufficientlyRight = lastVisibleItemPosition == 0;
        } else if (lastVisibleItemPosition == (adapter.getItemCount() - 1)) {
            // This position is the last position in the adapter. It is therefore likely the
            // right-most item (we don't verify that the number of visible items is 1). Now,
            // double-check the view holder, itself.
            RecyclerView.ViewHolder holder = carouselRecyclerView.findViewHolderForAdapterPosition(lastVisibleItemPosition);
            if (holder != null) {
                // Decorated bounds are relative to the RecyclerView, so compare against its width.
                int rightLimit = carouselRecyclerView.getWidth() - carouselRecyclerView.getPaddingRight();

                sufficientlyRight = carouselRecyclerView.getLayoutManager().getDecoratedRight(holder.itemView) <=
                        rightLimit;
            }
        }

        return sufficientlyRight;
    }

    @Override
    public void draw(final Canvas canvas) {
        // Children are drawn first so that the glows paint over the carousel.
        super.draw(canvas);

        boolean needsInvalidate = false;

        if (leftGlow != null && !leftGlow.isFinished()) {
            int restoreCount = canvas.save();

            // With this rotation and translation, the glow's width axis maps onto the view's
            // height running bottom to top, and its depth grows rightward from x = -glowOffset.
            canvas.rotate(270);
            canvas.translate(-getHeight(), -glowOffset);
            needsInvalidate = leftGlow.draw(canvas);

            canvas.restoreToCount(restoreCount);
        }

        if (rightGlow != null && !rightGlow.isFinished()) {
            int restoreCount = canvas.save();

            // Here the glow's width axis runs top to bottom, and its depth grows leftward from x =
            // width + glowOffset.
            canvas.rotate(90);
            canvas.translate(0, -getWidth() - glowOffset);
            needsInvalidate |= rightGlow.draw(canvas);

            canvas.restoreToCount(restoreCount);
        }

        // EdgeEffect.draw returns true while its animation continues, so another frame is
        // requested.
        if (needsInvalidate) {
            postInvalidateOnAnimation();
        }
    }

    private void ensureLeftGlow() {
        if (leftGlow == null) {
            leftGlow = new EdgeEffect(getContext());
            // Width and height are swapped because draw rotates the glow a quarter turn onto a
            // vertical edge.
            leftGlow.setSize(getHeight(), getWidth());

            if (useCustomOverscrollColor) {
                // The color is applied only here, which is why debug setting changes drop the
                // glows.
                leftGlow.setColor(getGlowColor());
            }
        }
    }

    private void ensureRightGlow() {
        if (rightGlow == null) {
            rightGlow = new EdgeEffect(getContext());
            rightGlow.setSize(getHeight(), getWidth());

            if (useCustomOverscrollColor) {
                rightGlow.setColor(getGlowColor());
            }
        }
    }

    /**
     * Builds an ARGB color from the four debug setting channels.
     */
    private static int getGlowColor() {
        return Color.argb(DebugSettings.CAROUSELS.getOverscrollGlowAlpha(),
                DebugSettings.CAROUSELS.getOverscrollGlowRed(),
                DebugSettings.CAROUSELS.getOverscrollGlowGreen(),
                DebugSettings.CAROUSELS.getOverscrollGlowBlue());
    }

    /**
     * Receives the RecyclerView's horizontal scroll delta from each onScrolled callback.
     */
    public interface ScrollListener {
        void onScrolled(final int dx);
    }

    /**
     * Carries no data; it fires when carousel children attach or detach while a carousel state is
     * active.
     */
    public interface ItemVisibilityChangeListener {
        void onItemVisibilityChanged();
    }
}
