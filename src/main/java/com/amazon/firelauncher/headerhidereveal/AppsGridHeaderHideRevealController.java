/*
 * Hides and reveals the header of the apps-grid page as it scrolls, and adds edit-mode behaviour
 * to the shared controller logic. The constructor registers an edit-mode listener that sets
 * isInEditMode and repositions the header's background and shadow. It also registers those two
 * views with the shared states for this page. While edit mode is on, hiding moves the views up
 * only by the nav bar height and uses T2 durations. In that mode scroll no longer drives
 * background alpha, and the header is revealed only once scrolling comes back within the nav bar
 * height. onDestroy removes the listener again.
 */
package com.amazon.firelauncher.headerhidereveal;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.animation.ScrollAnimationManager;
import com.amazon.firelauncher.appsgrid.EditModeController;
import com.amazon.firelauncher.magazine.HeaderBackground.HeaderBackgroundLoader;
import com.amazon.firelauncher.view.EnhancedViewPager;
import com.amazon.firelauncher.view.ScrollingLinearRecyclerView;

public class AppsGridHeaderHideRevealController extends HeaderHideRevealController {
    private static final String TAG = FireLog.getTag(AppsGridHeaderHideRevealController.class);

    /**
     * Written only by the edit-mode listener and read by the hide, reveal and scroll handlers to
     * pick edit-mode targets.
     */
    private boolean isInEditMode;
    /**
     * Height in pixels, because Resources.getDimension converts the dimension into pixels.
     */
    private final float navBarHeight;

    final EditModeController.EditModeListener editModeListener;

    public AppsGridHeaderHideRevealController(final Weblab.Treatment treatment, final int pagePosition, final HeaderBackgroundLoader headerBackgroundLoader,
                                              final ImageView backgroundView, final ImageView shadowView, final ScrollAnimationManager scrollAnimationManager,
                                              final View headerView, final EnhancedViewPager viewPager, final ScrollingLinearRecyclerView recyclerView,
                                              final HeaderHideRevealStates states) {
        // Looks up the nav bar height from resources and the edit-mode controller from
        // LauncherState, then delegates to the constructor that takes both directly.
        this(treatment, pagePosition, headerBackgroundLoader, backgroundView, shadowView, scrollAnimationManager,
                headerView, viewPager, recyclerView, states,
                backgroundView.getResources().getDimension(R.dimen.pablo_nav_tab_height),
                LauncherState.getEditModeController());
    }

    AppsGridHeaderHideRevealController(final Weblab.Treatment treatment, final int pagePosition, final HeaderBackgroundLoader headerBackgroundLoader,
                                       final ImageView backgroundView, final ImageView shadowView, final ScrollAnimationManager scrollAnimationManager,
                                       final View headerView, final EnhancedViewPager viewPager, final ScrollingLinearRecyclerView recyclerView,
                                       final HeaderHideRevealStates states, final float navBarHeight, final EditModeController editModeController) {
        super(treatment, pagePosition, headerBackgroundLoader, backgroundView, shadowView, scrollAnimationManager, headerView, viewPager, recyclerView, states);
        this.navBarHeight = navBarHeight;

        editModeListener = new EditModeController.EditModeListener() {
            @Override
            public void onEditModeStart() {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Edit Mode started");
                }

                isInEditMode = true;
                // Hidden header stays hidden; if scrolled past the nav bar the header is hidden.
                // In both cases background and shadow are moved up by the nav bar height.
                if (states.isHeaderHidden()) {
                    backgroundView.setTranslationY(-navBarHeight);
                    shadowView.setTranslationY(-navBarHeight);
                } else if (states.getLastScrollYPosition(pagePos) > navBarHeight) {
                    hideHeader(false, false);
                    backgroundView.setTranslationY(-navBarHeight);
                    shadowView.setTranslationY(-navBarHeight);
                } else {
                    backgroundView.setTranslationY(0);
                    shadowView.setTranslationY(0);
                }

                // Places both views at x 0 and fully opaque, because scroll handling stops setting
                // their alpha while edit mode is on.
                backgroundView.setX(0);
                shadowView.setX(0);

                backgroundView.setAlpha(1.0f);
                shadowView.setAlpha(1.0f);
            }

            @Override
            public void onEditModeEnd() {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Edit Mode ended");
                }

                isInEditMode = false;
                // The threshold here is the full header height, not the nav bar height. With a
                // header 200 tall and a last scroll of 150, the header is revealed and its views
                // get the alpha that getBackgroundAlphaForVerticalScroll computes for 150.
                if (states.getLastScrollYPosition(pagePos) > headerView.getHeight()) {
                    hideHeader(false, false);
                } else {
                    revealHeader(false, false);
                    final float alpha = getBackgroundAlphaForVerticalScroll(states.getLastScrollYPosition(pagePos));
                    backgroundView.setAlpha(alpha);
                    shadowView.setAlpha(alpha);
                }
            }
        };

        editModeController.addEditModeListener(editModeListener);

        // Lets the shared states apply alpha and translation to this page's background and shadow.
        states.registerPageViews(pagePos, new AppsGridHeaderViews(backgroundView, shadowView));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LauncherState.getEditModeController().removeEditModeListener(editModeListener);
    }

    @Override
    public VerticalAnimation getVerticalAnimation() {
        return new AppsGridVerticalAnimation();
    }

    @Override
    protected void handleRevealHeader(final boolean animate, final boolean fastAnimation) {
        if (!animate) {
            // Without animation the header snaps to translation 0 and full opacity.
            setHeaderTranslationY(0);
            headerView.setAlpha(1.0f);
        } else {
            final long duration;
            if (isInEditMode) {
                // In edit mode the header first jumps to -navBarHeight, so it slides in from the
                // nav bar rather than from its full height. The T2 duration applies whatever the
                // page's treatment is.
                headerView.setTranslationY(-navBarHeight);
                duration = getAnimationDurationForTreatment(fastAnimation, Weblab.Treatment.T2);
            } else {
                duration = getAnimationDurationForTreatment(fastAnimation, treatment);
            }
            headerView.setAlpha(1.0f);
            animateViewVertically(headerView, 0, duration, 0, DECELERATE_INTERPOLATOR);
            animateViewVertically(backgroundView, 0, duration, 0, DECELERATE_INTERPOLATOR);
            animateViewVertically(shadowView, 0, duration, 0, DECELERATE_INTERPOLATOR);
        }
    }

    @Override
    protected void handleHideHeader(final boolean animate, final boolean fastAnimation) {
        final float targetAlpha, targetY;
        final long duration;
        final int headerHeight = headerView.getHeight();
        if (!animate) {
            // Without animation the header moves up by its full height and becomes transparent.
            setHeaderTranslationY(-headerHeight);
            headerView.setAlpha(0.0f);
        } else {
            if (isInEditMode) {
                targetAlpha = 0.0f;
                // In edit mode all three views slide up only by the nav bar height, and the
                // header's alpha becomes 0 when the animation ends.
                targetY = -navBarHeight;
                duration = getAnimationDurationForTreatment(fastAnimation, Weblab.Treatment.T2);
            } else {
                // Outside edit mode, treatment T1 leaves the header opaque after it slides away;
                // other treatments set its alpha to 0 once the animation ends.
                targetAlpha = Weblab.Treatment.T1.equals(treatment) ? 1.0f : 0.0f;
                duration = getAnimationDurationForTreatment(fastAnimation, treatment);
                targetY = -headerHeight;
            }
            animateViewVertically(headerView, targetY, duration, 0, ACCELERATE_INTERPOLATOR).withEndAction(new AlphaSetter(headerView, targetAlpha));
            animateViewVertically(backgroundView, targetY, duration, 0, ACCELERATE_INTERPOLATOR);
            animateViewVertically(shadowView, targetY, duration, 0, ACCELERATE_INTERPOLATOR);
        }
    }

    private class AppsGridVerticalAnimation extends VerticalAnimation {
        @Override
        protected void handleVerticalScroll(final int scrollY, final float targetAlpha, final boolean scrollingUp,
                                            final boolean pageTopReached, final boolean continuousOppositeScroll, final boolean scrollThresholdCrossed,
                                            final int verticalScrollDiff, final long timeElapsedSinceLastScroll) {
            // True while the scroll is within the nav bar height, for example scrollY 40 with
            // navBarHeight 100.
            final boolean isInSubsidiary = scrollY < navBarHeight;
            if (!isInEditMode) {
                backgroundView.setAlpha(targetAlpha);
                shadowView.setAlpha(targetAlpha);
            }

            // Reveals when the page top is reached, or when scrolling up has crossed the
            // threshold, because && binds tighter than ||.
            if (states.isHeaderHidden() && (pageTopReached || scrollingUp && scrollThresholdCrossed)) {
                final boolean shouldRevealHeader = isInEditMode ? isInSubsidiary : true;
                if (shouldRevealHeader) {
                    revealHeader(true, verticalScrollDiff, timeElapsedSinceLastScroll);
                }
            } else if (!states.isHeaderHidden() && !scrollingUp) {
                // In edit mode, hiding depends only on scrolling past the nav bar height, for
                // example scrollY 120 with navBarHeight 100. Otherwise it needs a continuous
                // opposite scroll, or the threshold crossed away from the page top.
                final boolean shouldHideHeader = isInEditMode ? !isInSubsidiary : continuousOppositeScroll || !pageTopReached && scrollThresholdCrossed;
                if (shouldHideHeader) {
                    hideHeader(true, verticalScrollDiff, timeElapsedSinceLastScroll);
                }
            }
        }
    }
}
