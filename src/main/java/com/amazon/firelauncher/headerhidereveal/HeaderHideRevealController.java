package com.amazon.firelauncher.headerhidereveal;

import android.animation.TimeInterpolator;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.animation.ScrollAnimationManager;
import com.amazon.firelauncher.animation.ScrollDrivenAnimation;
import com.amazon.firelauncher.magazine.HeaderBackground.HeaderBackgroundLoader;
import com.amazon.firelauncher.view.EnhancedViewPager;
import com.amazon.firelauncher.view.ScrollingLinearRecyclerView;

/**
 * The base class that implements HeaderHideReveal behavior for a view pager page.
 * It relies on the concrete implementations to provide vertical scroll listeners in
 * {@link VerticalAnimation}, and to handle the hiding and revealing of the header based on the
 * vertical scrolling position in {@link #handleHideHeader} and {@link #handleRevealHeader}.
 */
abstract class HeaderHideRevealController implements HeaderBackgroundLoader.OnBackgroundLoadedListener {

    /**
     * Speeds above this, in pixels per second, make the header hide or reveal with the fast
     * animation.
     */
    private static final String TAG = FireLog.getTag(HeaderHideRevealController.class);

    protected static final float HEADER_HIDE_REVEAL_SPEED_THRESHOLD_IN_PIXELS_PER_SEC = 3000;
    protected static final long HIDE_HEADER_START_DELAY = 0;
    protected static final long SHOW_HEADER_START_DELAY = 0;

    protected final View headerView;

    protected final int pagePos;
    protected final int screenWidth;
    protected final ImageView backgroundView;
    protected final ImageView shadowView;
    protected final HeaderHideRevealStates states;
    protected final VerticalAnimation verticalAnimation;
    protected ScrollingLinearRecyclerView recyclerView;

    final View.OnLayoutChangeListener layoutChangeListener;
    final ScrollDrivenAnimation horizontalScrollAnimation;

    protected final Weblab.Treatment treatment;

    /**
     * These interpolators are static and shared by every controller instance.
     */
    protected static final TimeInterpolator ACCELERATE_INTERPOLATOR =
            new AccelerateInterpolator(1.0f);

    protected static final TimeInterpolator DECELERATE_INTERPOLATOR =
            new DecelerateInterpolator(1.0f);

    private final EnhancedViewPager viewPager;
    private final float bgAlphaChangeThreshold;
    private final Interpolator bgAlphaChangeInterpolator;
    private final ScrollAnimationManager transitionManager;
    private final HeaderBackgroundLoader loader;
    final TouchListener touchListener = new TouchListener();
    private int verticalDragStartPosition;
    private long verticalDragStartTime;

    /**
     * Initializes members for HeaderHideReveal behavior and adds the associated listeners.
     * @param treatment weblab treatment
     * @param pagePosition page position for this controller
     * @param loader background loader
     * @param backgroundView background view
     * @param shadowView shadow view
     * @param transitionManager scroll animation manager
     * @param headerView the header view to hide and reveal
     * @param viewPager the view pager for the feature
     * @param recyclerView the recycler view of the page
     * @param states class to maintain all global states like scroll position,
     *               hidden header page etc
     * @param screenWidth width of screen
     * @param bgAlphaChangeThreshold y axis scroll pos threshold to dim background
     * @param bgAlphaChangeInterpolator interpolator to dim background
     */
    HeaderHideRevealController(
            final Weblab.Treatment treatment,
            final int pagePosition,
            final HeaderBackgroundLoader loader,
            final ImageView backgroundView,
            final ImageView shadowView,
            final ScrollAnimationManager transitionManager,
            final View headerView,
            final EnhancedViewPager viewPager,
            final ScrollingLinearRecyclerView recyclerView,
            final HeaderHideRevealStates states,
            final int screenWidth,
            final float bgAlphaChangeThreshold,
            final Interpolator bgAlphaChangeInterpolator
    ) {
        this.treatment = treatment;
        this.backgroundView = backgroundView;
        this.shadowView = shadowView;
        this.loader = loader;
        this.viewPager = viewPager;
        this.transitionManager = transitionManager;

        // The controller works with the given page position shifted down by one.
        this.pagePos = pagePosition - 1;
        this.recyclerView = recyclerView;
        this.headerView = headerView;
        this.states = states;
        this.horizontalScrollAnimation = new HorizontalAnimation(
                    this.pagePos,
                    transitionManager,
                    headerView,
                    viewPager,
                    states
            );
        this.screenWidth = screenWidth;
        this.bgAlphaChangeThreshold = bgAlphaChangeThreshold;
        this.bgAlphaChangeInterpolator = bgAlphaChangeInterpolator;
        loader.addListener(backgroundView.getContext(), this);

        transitionManager.registerAnimation(horizontalScrollAnimation);

        this.layoutChangeListener = getLayoutChangeListener();
        headerView.addOnLayoutChangeListener(layoutChangeListener);

        verticalAnimation = getVerticalAnimation();
        recyclerView.addOnScrollListener(verticalAnimation);
    }

    /**
     * Initializes the controller using the display width as screen width, the magazine header
     * fade distance as background alpha threshold and an accelerate/decelerate interpolator.
     */
    HeaderHideRevealController(
            final Weblab.Treatment treatment,
            final int pagePosition,
            final HeaderBackgroundLoader loader,
            final ImageView backgroundView,
            final ImageView shadowView,
            final ScrollAnimationManager transitionManager,
            final View headerView,
            final EnhancedViewPager viewPager,
            final ScrollingLinearRecyclerView recyclerView,
            final HeaderHideRevealStates states
    ) {
        this(
                treatment,
                pagePosition,
                loader,
                backgroundView,
                shadowView,
                transitionManager,
                headerView,
                viewPager,
                recyclerView,
                states,
                headerView.getContext().getResources().getDisplayMetrics().widthPixels,
                backgroundView.getContext().getResources()
                        .getDimension(R.dimen.magazine_header_scroll_fade_distance),
                new AccelerateDecelerateInterpolator()
        );
    }

    /**
     * Called to construct the {@link View.OnLayoutChangeListener} for the header view. The
     * listener removes itself after its first invocation.
     *
     * @return {@link View.OnLayoutChangeListener} to be associated with the {@link #headerView}
     */
    private View.OnLayoutChangeListener getLayoutChangeListener() {
        // The current scroll is stored first, so the hide/reveal choice below uses this page's
        // real position and not a stale one.
        return (v, l, t, r, b, ol, ot, or, ob) -> {
            states.setLastScrollYPosition(pagePos, recyclerView.getScroll());

            // This only acts when some page has a hidden header and this controller's page is the
            // one shown. The header stays hidden only if the list has scrolled past the full
            // header height; otherwise it is revealed.
            if (states.isHeaderHidden() && isCurrentPageDisplayed()) {
                if (states.getLastScrollYPosition(pagePos) > headerView.getHeight()) {
                    hideHeader(/* animationRequired= */ false, /* isFastAnimation= */ false);
                } else {
                    revealHeader(/* animationRequired= */ false, /* isFastAnimation= */ false);
                }
            }

            // The listener removes itself, so this runs on the first layout pass only.
            headerView.removeOnLayoutChangeListener(layoutChangeListener);
        };
    }

    /**
     * Each subclass can provide its own {@link VerticalAnimation} implementation to provide
     * custom alpha and y-axis value mutation and handling of the hiding and revealing of the header.
     * @return {@link VerticalAnimation} implementation for handling vertical scrolls
     */
    protected abstract VerticalAnimation getVerticalAnimation();

    /**
     * Called to handle the hiding of the header based on the user input. This is left to the
     * subclasses because the custom implementation needs to occur from the {@link #getVerticalAnimation()}.
     * @param animationRequired flag to state if animation is required
     * @param isFastAnimation whether to use a fast animation
     */
    protected abstract void handleHideHeader(boolean animationRequired, boolean isFastAnimation);

    /**
     * Called to handle the revealing of the header based on user input. This is left to the
     * subclasses because the custom implementation needs to occur from the {@link #getVerticalAnimation()}.
     * @param animationRequired flag to state if animation is required
     * @param isFastAnimation whether to use a fast animation
     */
    protected abstract void handleRevealHeader(boolean animationRequired, boolean isFastAnimation);

    /**
     * Removes all listeners registered by this controller and cleans up the shared states.
     */
    public void onDestroy() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Destroyed");
        }

        loader.removeListener(this);
        recyclerView.removeOnItemTouchListener(touchListener);

        transitionManager.unregisterAnimation(horizontalScrollAnimation);
        headerView.removeOnLayoutChangeListener(layoutChangeListener);
        // This removes every scroll listener on the recycler view, not only verticalAnimation.
        recyclerView.clearOnScrollListeners();
        // This detaches the shared states from the pager, so the next getInstance call builds a
        // new instance.
        states.cleanUp();
    }

    @Override
    public void onBackgroundLoaded(Drawable drawable) {
        backgroundView.setImageDrawable(drawable);
    }

    /**
     * Helper class that sets the alpha of a view. Used in a runnable for posting on the view handler.
     */
    protected class AlphaSetter implements Runnable {
        /**
         * The view and alpha are fixed when the setter is built; run() applies them whenever the
         * posted runnable executes.
         */
        private View headerView;
        private float alpha;

        AlphaSetter(View v, float alpha) {
            this.headerView = v;
            this.alpha = alpha;
        }

        @Override
        public void run() {
            headerView.setAlpha(alpha);
        }
    }

    class TouchListener extends RecyclerView.SimpleOnItemTouchListener {

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // This listener always returns false, so it only watches touches and never takes them
            // from the list.
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    verticalDragStartPosition = (int) e.getY();
                    verticalDragStartTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A positive distance means the finger moved down since the recorded start
                    // point.
                    int dragDistance = (int) e.getY() - verticalDragStartPosition;

                    if (dragDistance > 0) {
                        // The header is revealed only when the list is at its very top, a header
                        // is hidden, and the downward drag exceeds 20 px.
                        if (rv.computeVerticalScrollOffset() == 0
                                && states.isHeaderHidden()
                                && dragDistance > 20) {
                            long timeSinceDragStart = System.currentTimeMillis() - verticalDragStartTime;

                            if (FireLog.isLoggable(TAG, Log.INFO)) {
                                FireLog.i(TAG, "Scrolled position is 0 and user dragged down. Revealing Header.");
                            }

                            // The speed comes from the drag distance and time. For example, 60 px
                            // in 15 ms is 4000 px/s, which gives the fast animation.
                            revealHeader(/* animationRequired= */ true,
                                    dragDistance,
                                    timeSinceDragStart);
                        }
                    } else {
                        // If the finger stops or moves up, the baseline restarts here, so only the
                        // current downward stretch is measured.
                        verticalDragStartPosition = (int) e.getY();
                        verticalDragStartTime = System.currentTimeMillis();
                    }

                    break;
            }

            return false;
        }
    }

    /**
     * Custom implementation of the {@link RecyclerView.OnScrollListener} for the vertical scroll
     * member of this class. Tracks the vertical scroll position and passes it on to
     * {@link #handleVerticalScroll}.
     */
    protected abstract class VerticalAnimation extends RecyclerView.OnScrollListener {
        /**
         * This is null until the first callback and is then set to that callback's direction.
         */
        private Boolean isScrollingUpInLastCallback;
        /**
         * A value of 0 means no scroll callback has run yet.
         */
        long lastScrollCallbackTime = 0;
        private int lastAccumulatedScrollDistance = 0;

        protected abstract void handleVerticalScroll(
                final int verticalScroll,
                final float alpha,
                final boolean isScrollingUp,
                final boolean isInDeadArea,
                final boolean didCrossHeaderBottom,
                final boolean hasConsistentScroll,
                final int recyclerViewDy,
                final long timeSinceLastScrollCallback
        );

        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            if (!isCurrentPageDisplayed()) {
                return;
            }

            boolean atListTopWithOffset = recyclerView.computeVerticalScrollOffset() == 0;

            // The lastScrollCallbackTime check skips the first callback, so the list's initial
            // settle at the top does not reveal the header.
            boolean headerRevealedFromListTopScroll = lastScrollCallbackTime != 0 &&
                    atListTopWithOffset && states.isHeaderHidden();
            if (headerRevealedFromListTopScroll) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Page is scrolled to top, reveal header if it was hidden before");
                }
                revealHeader(/* animationRequired= */ false, /* isFastAnimation= */ false);
            }

            // At the top of the list the position is rebased to 0. Otherwise dy is added to the
            // stored position. For example, 300 + 40 = 340, while 10 - 30 is clamped to 0 below.
            int verticalScroll = atListTopWithOffset ? 0 : states.getLastScrollYPosition(pagePos);
            verticalScroll += dy;
            // clamp y scroll to 0 if bouncing back to top
            verticalScroll = verticalScroll > 0 ? verticalScroll : 0;

            float alpha = getBackgroundAlphaForVerticalScroll(verticalScroll);
            // A negative dy means the page is scrolling up
            boolean isScrollingUp = dy < 0;

            // Y coordinate before translation
            float prevY = verticalScroll - dy;
            float headerViewHeight = (float) headerView.getHeight();
            float yCoord = verticalScroll;
            boolean isInDeadArea = yCoord < headerViewHeight;
            // This is true only on the callback where the position moves from above the header
            // height to at or below it. For example, with a header height of 200, going from 180
            // to 220 crosses it.
            boolean didCrossHeaderBottom = yCoord >= headerViewHeight && prevY < headerViewHeight;
            long thisTime = System.currentTimeMillis();
            long diffTime = thisTime - lastScrollCallbackTime;

            if (isScrollingUpInLastCallback == null) {
                isScrollingUpInLastCallback = isScrollingUp;
            }

            // A run continues only if scrolling keeps the same direction with less than 2 s
            // between callbacks. On the first callback diffTime spans from 0 and is too large to
            // count.
            boolean isContinuousScroll = diffTime > 0 && diffTime < 2000 &&
                    (isScrollingUpInLastCallback == isScrollingUp);

            int scrollSinceLastCallback = 0;
            // The callback that starts a new run contributes 0, and only later callbacks add their
            // dy. For example, an upward run of dy 8 after downward scrolling gives 0, 8, 16, 24,
            // and the 20 px minimum is met on the fourth callback.
            if (isContinuousScroll) {
                scrollSinceLastCallback = lastAccumulatedScrollDistance + dy;
                lastAccumulatedScrollDistance = scrollSinceLastCallback;
            } else {
                isScrollingUpInLastCallback = isScrollingUp;
                lastAccumulatedScrollDistance = 0;
            }

            lastScrollCallbackTime = thisTime;

            boolean hasMinScroll = Math.abs(scrollSinceLastCallback) > 20;

            // A zero dy skips the handler, but the position is still stored below.
            if (dy != 0) {
                handleVerticalScroll(
                        verticalScroll,
                        alpha,
                        isScrollingUp,
                        isInDeadArea,
                        didCrossHeaderBottom,
                        hasMinScroll,
                        dy,
                        diffTime
                );
            }

            // The position is stored after the handler, so during handleVerticalScroll the states
            // still hold the previous position.
            states.setLastScrollYPosition(pagePos, verticalScroll);
        }
    }

    /**
     * Custom implementation of the {@link ScrollDrivenAnimation} for the horizontal scroll
     * for this member of this class. Provides default implementation for x axis
     * translation, alpha resetting of views and y axis translation of pages.
     */
    class HorizontalAnimation extends ScrollDrivenAnimation {
        private final View headerView;
        private final EnhancedViewPager viewPager;
        private final int pagePos;
        private final HeaderHideRevealStates states;

        HorizontalAnimation(
                final int adapterPosition,
                final ScrollAnimationManager transitionManager,
                final View headerView,
                final EnhancedViewPager viewPager,
                final HeaderHideRevealStates states
        ) {
            super(transitionManager);
            this.headerView = headerView;
            this.viewPager = viewPager;
            this.pagePos = adapterPosition;
            this.states = states;
        }

        @Override
        public void init() { }

        @Override
        public void onSettle() { }

        @Override
        public void onScroll(final int xOffset) {
            // While the header is visible and the pager is at rest, every other page's vertical
            // scroll is reset and this page keeps its own.
            if (!states.isHeaderHidden()) {
                // With the header visible and the pager at offset 0, reset the vertical
                // scroll of all other pages.
                if (xOffset == 0) {
                    states.resetVerticalScrollForAllPages(pagePos);
                }
                return;
            }

            // The header is hidden and the pager came to rest at offset 0 without the user dragging.
            boolean isDefaultScrollPosition = xOffset == 0;
            // This runs only when the pager is idle or settling, never while the user is dragging.
            if (isDefaultScrollPosition && !states.isUserScrolling()) {
                headerView.setTranslationX(xOffset);

                //Ensure that headerView is at right position. Reset header and its content alpha
                if (states.getLastScrollYPosition(pagePos) == 0) {
                    /*
                    The page is at its top, so the header is shown again and all pages are reset.
                     */
                    states.resetHiddenHeaderPagePos();
                    states.resetVerticalScrollForAllPages();
                    headerView.setTranslationY(0);
                    headerView.setAlpha(1f);
                } else {
                    /*
                     * Otherwise keep the header hidden: make it transparent and move it up
                     * by its height.
                     */
                    headerView.setAlpha(0f);
                    // This moves the header and this page's registered views up together by the
                    // header height.
                    setHeaderTranslationY(-headerView.getHeight());
                }
            } else if (xOffset % screenWidth != 0) {
                /*
                 * While moving between pages next to the page with the hidden header, show the
                 * header moving along horizontally and hide the page views of this page.
                 */

                int currentPagePos = states.getCurrentPagePosition();
                // Only the two pages directly next to the hidden-header page match: the one on its
                // left, and the one on its right.
                boolean isMovingToLeftYAxisWithHidden =
                        currentPagePos == states.getCurrentHiddenHeaderPagePos() -1
                                && pagePos == currentPagePos;
                boolean isMovingToRightYAxisAfterHidden =
                        currentPagePos == states.getCurrentHiddenHeaderPagePos()
                                && pagePos == currentPagePos + 1;

                if (isMovingToLeftYAxisWithHidden || isMovingToRightYAxisAfterHidden) {
                    headerView.setAlpha(1f);
                    // The header is translated by -xOffset, while the page views are hidden with
                    // alpha 0.
                    headerView.setTranslationX(-xOffset);
                    setHeaderTranslationY(0);
                    states.getViewsForPage(pagePos).setAlpha(0);
                }
            }
        }
    }

    /**
     * Indicate whether the currently displayed page is the controller's parent ViewPager
     * page.
     * @return true if this controller's feature's page is centered in the view pager.
     */
    private boolean isCurrentPageDisplayed() {
        // The shifted pagePos is compared with the pager's current item.
        return pagePos == viewPager.getCurrentItem();
    }

    /**
     * Helper method to reveal the header based on user input. The implementation for this can
     * be found in the subclasses, as the concrete implementation needs to know how the page
     * header is animating horizontally.
     * @param animationRequired flag to state if animation is required
     * @param isFastAnimation flag to state if animation should be fast
     */
    protected void revealHeader(final boolean animationRequired, final boolean isFastAnimation) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Reveal header, animationRequired: " + animationRequired +
                    " isFastAnimation: " + isFastAnimation);
        }

        // The header, background and shadow get their horizontal offsets cleared before the
        // subclass reveals the header.
        headerView.setTranslationX(0);
        backgroundView.setX(0);
        shadowView.setX(0);
        handleRevealHeader(animationRequired, isFastAnimation);
        // The hidden page is cleared only after handleRevealHeader, so the subclass still sees the
        // header as hidden while it runs.
        states.resetHiddenHeaderPagePos();
    }

    /**
     * Reveals the header, using a fast animation if the scroll speed exceeds
     * {@link #HEADER_HIDE_REVEAL_SPEED_THRESHOLD_IN_PIXELS_PER_SEC}.
     * @param animationRequired flag to state if animation is required
     * @param scrollDy scrolled distance
     * @param timeElapsedSinceLastScroll time in ms the scroll took
     */
    protected void revealHeader(
            final boolean animationRequired,
            final int scrollDy,
            final long timeElapsedSinceLastScroll
    ) {
        // A zero elapsed time would divide by zero, so it is treated as a fast reveal.
        if (timeElapsedSinceLastScroll == 0) {
            Log.wtf(TAG, "Got elapse time as 0 while revealing header");
            revealHeader(animationRequired, true);
        } else {
            // Integer division gives pixels per second. For example, 45 px in 10 ms is 4500
            // (fast), and 45 px in 30 ms is 1500 (normal).
            long speed = (Math.abs(scrollDy) * 1000 / timeElapsedSinceLastScroll);
            revealHeader(animationRequired,speed > HEADER_HIDE_REVEAL_SPEED_THRESHOLD_IN_PIXELS_PER_SEC);
        }

    }

    /**
     * Helper method to hide the header based on user input. The implementation for this can
     * be found in the subclasses, as the concrete implementation needs to know how the page
     * header is animating horizontally.
     * @param animationRequired flag to state if animation is required
     * @param isFastAnimation flag to state if animation should be fast
     */
    protected void hideHeader(final boolean animationRequired, final boolean isFastAnimation) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Hide header, animationRequired: " + animationRequired +
                    " isFastAnimation: " + isFastAnimation);
        }

        handleHideHeader(animationRequired, isFastAnimation);
        // The hidden page is recorded after handleHideHeader, so the subclass sees the previous
        // hidden state while it runs.
        states.setHiddenHeaderPagePos(pagePos);
    }

    // Hides the header, using a fast animation if the scroll speed exceeds the threshold.
    protected void hideHeader(
            final boolean animationRequired,
            final int scrollDiff,
            final long timeElapsedSinceLastScroll
    ) {
        // A zero elapsed time would divide by zero, so it is treated as a fast hide.
        if (timeElapsedSinceLastScroll == 0) {
            Log.wtf(TAG, "Got elapse time as 0 while hiding header");
            hideHeader(animationRequired, true);
        } else {
            long speed = (Math.abs(scrollDiff) * 1000 / timeElapsedSinceLastScroll);
            hideHeader(animationRequired,
                    speed > HEADER_HIDE_REVEAL_SPEED_THRESHOLD_IN_PIXELS_PER_SEC);
        }
    }

    /**
     * Helper method to animate a view vertically using a uniform implementation across use-cases.
     * @param view the view to animate
     * @param newTranslation the new y coordinate to translate to
     * @param duration length of the animation
     * @param startDelay animation start delay
     * @param interpolator animation curve
     * @return the {@link ViewPropertyAnimator} corresponding to the given view
     */
    protected ViewPropertyAnimator animateViewVertically(
            final View view,
            final float newTranslation,
            final long duration,
            final long startDelay,
            final TimeInterpolator interpolator
    ) {
        // ViewPropertyAnimator starts on its own, so callers may chain more settings onto the
        // returned animator before the next frame.
        return view.animate()
                .translationY(newTranslation)
                .setInterpolator(interpolator)
                .setDuration(duration)
                .setStartDelay(startDelay);
    }

    /**
     * Moves the header and this page's views vertically. Views must be registered for pagePos, or
     * the map returns null and this throws.
     */
    protected void setHeaderTranslationY(final float yCoord) {
        headerView.setTranslationY(yCoord);
        states.getViewsForPage(pagePos).setYPosition(yCoord);
    }

    /**
     * Below the threshold the scroll fraction is interpolated. For example, with a threshold of
     * 300, a scroll of 150 maps to getInterpolation(0.5). At or past the threshold the result is
     * 1. The threshold must be non-zero, or a scroll of 0 yields NaN.
     */
    protected float getBackgroundAlphaForVerticalScroll(final int yScroll) {
        boolean alphaUpdateRequired = yScroll <= bgAlphaChangeThreshold;

        if (alphaUpdateRequired) {
            return bgAlphaChangeInterpolator.getInterpolation(yScroll / bgAlphaChangeThreshold);
        } else {
            return 1.0f;
        }
    }

    /**
     * Durations are in milliseconds. Treatment T1 makes only the normal animation slower, 283
     * instead of 200.
     */
    protected long getAnimationDurationForTreatment(final boolean isFastAnimation,
                                                    final Weblab.Treatment treatment) {
        if (Weblab.Treatment.T1.equals(treatment)) {
            return isFastAnimation ? 100 : 283;
        }
        return isFastAnimation ? 100 : 200;
    }
}
