/*
 * Hides and reveals the header of a card-list page as it scrolls, on top of the shared controller
 * logic. Only the shadow's alpha follows the scroll, and the hide and reveal animations move the
 * header, background and shadow together. A listener registered with ScreenOffReceiver feeds a
 * synthetic scroll into the vertical animation when the screen turns off. onDestroy unregisters
 * that listener, and the constructor registers the page's views with the shared states.
 */
package com.amazon.firelauncher.headerhidereveal;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firecard.view.ScreenOffReceiver;
import com.amazon.firelauncher.animation.ScrollAnimationManager;
import com.amazon.firelauncher.magazine.HeaderBackground.HeaderBackgroundLoader;
import com.amazon.firelauncher.view.EnhancedViewPager;
import com.amazon.firelauncher.view.ScrollingLinearRecyclerView;

public class CardListHeaderHideRevealController extends HeaderHideRevealController {
    private static final String TAG = FireLog.getTag(CardListHeaderHideRevealController.class);
    private final ScreenOffReceiver screenOffReceiver;
    protected final ScreenOffReceiver.Listener screenOffListener;

    public CardListHeaderHideRevealController(final Context context, final Weblab.Treatment treatment, final int pagePosition, final HeaderBackgroundLoader headerBackgroundLoader,
                                              final ImageView backgroundView, final ImageView shadowView, final ScrollAnimationManager scrollAnimationManager,
                                              final View headerView, final EnhancedViewPager viewPager, final ScrollingLinearRecyclerView recyclerView,
                                              final HeaderHideRevealStates states) {
        // Gets the receiver through ScreenOffReceiver.getInstance(context), while the
        // package-private constructor accepts one directly.
        this(treatment, pagePosition, headerBackgroundLoader, backgroundView, shadowView, scrollAnimationManager, headerView, viewPager, recyclerView, states, ScreenOffReceiver.getInstance(context));
    }

    CardListHeaderHideRevealController(final Weblab.Treatment treatment, final int pagePosition, final HeaderBackgroundLoader headerBackgroundLoader,
                                       final ImageView backgroundView, final ImageView shadowView, final ScrollAnimationManager scrollAnimationManager,
                                       final View headerView, final EnhancedViewPager viewPager, final ScrollingLinearRecyclerView recyclerView,
                                       final HeaderHideRevealStates states, final ScreenOffReceiver screenOffReceiver) {
        super(treatment, pagePosition, headerBackgroundLoader, backgroundView, shadowView, scrollAnimationManager, headerView, viewPager, recyclerView, states);
        this.screenOffReceiver = screenOffReceiver;
        // getScreenOffListener runs inside the constructor, so an override of it runs before any
        // subclass field initialisers. The same listener object is kept so onDestroy can remove
        // it.
        screenOffListener = getScreenOffListener();
        screenOffReceiver.addListener(screenOffListener);
        states.registerPageViews(pagePos, new CardListHeaderViews(backgroundView, shadowView));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        screenOffReceiver.removeListener(screenOffListener);
    }

    @Override
    protected VerticalAnimation getVerticalAnimation() {
        return new CardListVerticalAnimation();
    }

    protected ScreenOffReceiver.Listener getScreenOffListener() {
        // Reports a scroll of dy equal to minus the last recorded position. For example, a last
        // scroll of 300 is replayed as an upward scroll of 300 back to the page top.
        return () -> verticalAnimation.onScrolled(recyclerView, 0, -states.getLastScrollYPosition(pagePos));
    }

    @Override
    protected void handleRevealHeader(final boolean animate, final boolean fastAnimation) {
        if (!animate) {
            setHeaderTranslationY(0);
            // Without animation the header snaps to translation 0 and full opacity.
            headerView.setAlpha(1.0f);
        } else {
            final long duration = getAnimationDurationForTreatment(fastAnimation, treatment);
            headerView.setAlpha(1.0f);
            // The header is made opaque before the animation starts, and all three views
            // decelerate to translation 0.
            animateViewVertically(headerView, 0, duration, 0, DECELERATE_INTERPOLATOR);
            animateViewVertically(backgroundView, 0, duration, 0, DECELERATE_INTERPOLATOR);
            animateViewVertically(shadowView, 0, duration, 0, DECELERATE_INTERPOLATOR);
        }
    }

    @Override
    protected void handleHideHeader(final boolean animate, final boolean fastAnimation) {
        final float targetAlpha, targetYTranslation;
        final long duration;
        final int headerHeight = headerView.getHeight();
        if (!animate) {
            setHeaderTranslationY(-headerHeight);
            headerView.setAlpha(0.0f);
        } else {
            // Treatment T1 keeps the header opaque after it slides up by its own height; other
            // treatments set its alpha to 0 once the animation ends.
            targetAlpha = Weblab.Treatment.T1.equals(treatment) ? 1.0f : 0.0f;
            targetYTranslation = -headerHeight;
            duration = getAnimationDurationForTreatment(fastAnimation, treatment);
            animateViewVertically(headerView, targetYTranslation, duration, 0, ACCELERATE_INTERPOLATOR).withEndAction(new AlphaSetter(headerView, targetAlpha));
            animateViewVertically(backgroundView, targetYTranslation, duration, 0, ACCELERATE_INTERPOLATOR);
            animateViewVertically(shadowView, targetYTranslation, duration, 0, ACCELERATE_INTERPOLATOR);
        }
    }

    protected class CardListVerticalAnimation extends VerticalAnimation {
        @Override
        protected void handleVerticalScroll(final int scrollY, final float targetAlpha, final boolean scrollingUp,
                                            final boolean pageTopReached, final boolean continuousOppositeScroll, final boolean scrollThresholdCrossed,
                                            final int verticalScrollDiff, final long timeElapsedSinceLastScroll) {
            // Only the shadow's alpha follows the scroll here; the background's alpha is left as
            // it is.
            shadowView.setAlpha(targetAlpha);
            // Reveals at the page top, or when scrolling up past the threshold, because && binds
            // tighter than ||. Hiding needs a downward scroll that is either continuous or has
            // crossed the threshold away from the top.
            if (states.isHeaderHidden() && (pageTopReached || scrollingUp && scrollThresholdCrossed)) {
                revealHeader(true, verticalScrollDiff, timeElapsedSinceLastScroll);
            } else if (!states.isHeaderHidden() && !scrollingUp && (continuousOppositeScroll || !pageTopReached && scrollThresholdCrossed)) {
                hideHeader(true, verticalScrollDiff, timeElapsedSinceLastScroll);
            }
        }
    }
}
