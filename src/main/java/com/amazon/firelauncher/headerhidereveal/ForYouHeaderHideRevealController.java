package com.amazon.firelauncher.headerhidereveal;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firecard.view.ScreenOffReceiver;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.animation.ScrollAnimationManager;
import com.amazon.firelauncher.magazine.HeaderBackground.HeaderBackgroundLoader;
import com.amazon.firelauncher.tabs.ForYouNavigationTabs;
import com.amazon.firelauncher.tabs.TabSpec;
import com.amazon.firelauncher.view.EnhancedViewPager;
import com.amazon.firelauncher.view.ScrollingLinearRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages the hiding/showing of scrolling header for the New <code>ForYou</code> Tab.
 * The scrolling header consists of background {@link ImageView}, shadow {@link ImageView}
 * and items in <code>scrollingViews</code> list. This class only handles hiding, show,
 * and animation of scrolling header.
 */
public class ForYouHeaderHideRevealController extends CardListHeaderHideRevealController
                                              implements ForYouNavigationTabs.TabSelectedListener {
    private static final String TAG = FireLog.getTag(ForYouHeaderHideRevealController.class);
    private final List<View> scrollingViews = new ArrayList<>();
    private WeakReference<Activity> activity;

    // For adjusting header's auto collapse distance
    private int extraHeaderScrollDistance = 0;
    // For scrolled header to show gap at the top of page
    private int scrolledHeaderGap = 0;

    private boolean afterLoad = false;
    private boolean shouldRestoreScrollFromScreenOff = false;
    private boolean shouldRestoreScrollFromLayoutChange = false;
    @Nullable private ForYouNavigationTabs forYouNavigationTabs;
    /**
     * This stays -1 until onTabSelected runs, so every scroll-to-top request before then fails the
     * tab check.
     */
    private int currentlySelectedTab = -1;
    final View.OnLayoutChangeListener headerLayoutChangeListener;

    @VisibleForTesting
    ForYouHeaderHideRevealController(@NonNull final Weblab.Treatment treatment,
                                     final int pagePosition,
                                     @NonNull final HeaderBackgroundLoader headerBgLoader,
                                     @NonNull final ImageView headerBackgroundImageView,
                                     @NonNull final ImageView headerBackgroundShadowImageView,
                                     @NonNull final ScrollAnimationManager scrollAnimator,
                                     @NonNull final View header,
                                     @NonNull final EnhancedViewPager pager,
                                     @NonNull final ScrollingLinearRecyclerView recycler,
                                     @NonNull final HeaderHideRevealStates state,
                                     @NonNull final ScreenOffReceiver screenOffReceiver) {
        super(treatment, pagePosition, headerBgLoader, headerBackgroundImageView, headerBackgroundShadowImageView,
                scrollAnimator, header, pager, recycler, state, screenOffReceiver);

        scrolledHeaderGap = recycler.getResources().getDimensionPixelSize(R.dimen.fy_dali_scrolled_header_top_gap);
        // Posted so the flag flips only after the message queue has run once past construction.
        // Until then scrollTabToTopIfNeeded returns early.
        recycler.post(() -> afterLoad = true);

        // The listener is one-shot. The first header layout after registration sets
        // shouldRestoreScrollFromLayoutChange and unregisters it, so exactly one later
        // scroll-to-top request is skipped.
        headerLayoutChangeListener = getHeaderLayoutChangeListener();
        header.addOnLayoutChangeListener(headerLayoutChangeListener);

        // scrollingViews is still empty here. The public constructor fills this same list after
        // this call returns.
        state.registerPageViews(pagePos, new CardListHeaderViews(headerBackgroundImageView, headerBackgroundShadowImageView, scrollingViews));
    }

    /**
     * @param context context used to resolve resources and the screen off receiver
     * @param treatment weblab value for controlling launcher header hide/show behavior
     * @param pagePosition current page position in pager
     * @param headerBgLoader class for loading backgrounds into <code>headerBgImageView</code>
     * @param headerBgImageView background image view for scrolling header
     * @param headerBgShadowImageView background shadow image view for scrolling header
     * @param scrollingViews a list of Views to be moved with the scrolling header
     * @param extraHeaderScrollDistanceDimen dimension resource id for adjusting header's auto collapse distance
     * @param scrollManager utility class that allows screen wide management of scrollable views
     * @param launcherToolbarContainerView the container which holds the header bar
     * @param launcherContentPager the paging container
     * @param verticalScrollingRecyclerView the recycler view being used in the current fragment
     * @param headerHideRevealStates holds header state in all pages of the pager
     * @param hostActivity the activity hosting the launcher surface
     * @param forYouNavigationTabs navigation tabs
     */
    public ForYouHeaderHideRevealController(@NonNull final Context context,
                                            @NonNull final Weblab.Treatment treatment,
                                            final int pagePosition,
                                            @NonNull final HeaderBackgroundLoader headerBgLoader,
                                            @NonNull final ImageView headerBgImageView,
                                            @NonNull final ImageView headerBgShadowImageView,
                                            @NonNull final List<View> scrollingViews,
                                            final int extraHeaderScrollDistanceDimen,
                                            @NonNull final ScrollAnimationManager scrollManager,
                                            @NonNull final View launcherToolbarContainerView,
                                            @NonNull final EnhancedViewPager launcherContentPager,
                                            @NonNull final ScrollingLinearRecyclerView verticalScrollingRecyclerView,
                                            @NonNull final HeaderHideRevealStates headerHideRevealStates,
                                            @NonNull final Activity hostActivity,
                                            @Nullable final ForYouNavigationTabs forYouNavigationTabs) {
        this(treatment,
             pagePosition,
             headerBgLoader,
             headerBgImageView,
             headerBgShadowImageView,
             scrollManager,
             launcherToolbarContainerView,
             launcherContentPager,
             verticalScrollingRecyclerView,
             headerHideRevealStates,
             ScreenOffReceiver.getInstance(context));

        this.scrollingViews.addAll(scrollingViews);
        this.activity = new WeakReference<>(hostActivity);
        // A resource id of 0 means no extra collapse distance, so the field keeps its default of
        // 0.
        if (extraHeaderScrollDistanceDimen != 0) {
            extraHeaderScrollDistance = context.getResources().getDimensionPixelSize(extraHeaderScrollDistanceDimen);
        }
        this.forYouNavigationTabs = forYouNavigationTabs;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // swapRecyclerView, clearScrollListeners and scrollTabToTopIfNeeded dereference
        // recyclerView, so they must not be called after this.
        recyclerView = null;
        // This removal is needed only if the one-shot listener never fired. Removing an
        // unregistered listener is harmless.
        headerView.removeOnLayoutChangeListener(headerLayoutChangeListener);
    }

    @NonNull
    @Override
    protected VerticalAnimation getVerticalAnimation() {
        return new ForYouVerticalAnimation();
    }

    @NonNull
    @Override
    public ScreenOffReceiver.Listener getScreenOffListener() {
        // The flag is set before the base listener runs. While it stays true,
        // ForYouVerticalAnimation ignores every scroll event, including any raised by the base
        // handling. It is cleared only by the posted task in scrollTabToTopIfNeeded.
        return () -> {
            shouldRestoreScrollFromScreenOff = true;
            // Invoke super's after setting flag.
            super.getScreenOffListener().onScreenOff();
        };
    }

    @NonNull
    private View.OnLayoutChangeListener getHeaderLayoutChangeListener() {
        return (_view, _left, _top, _right, _bottom, _oleft, _otop, _oright, _obottom) -> {
            shouldRestoreScrollFromLayoutChange = true;
            headerView.removeOnLayoutChangeListener(headerLayoutChangeListener);
        };
    }

    public void swapRecyclerView(@NonNull final ScrollingLinearRecyclerView scrollingLinearRecyclerView) {
        // The listeners are removed from the old view before the reference is replaced. Otherwise
        // the old view would keep driving verticalAnimation and the touch handling.
        recyclerView.removeOnScrollListener(verticalAnimation);
        recyclerView.removeOnItemTouchListener(touchListener);
        recyclerView = scrollingLinearRecyclerView;
        recyclerView.addOnScrollListener(verticalAnimation);
        recyclerView.addOnItemTouchListener(touchListener);
    }

    public void clearScrollListeners() {
        recyclerView.removeOnScrollListener(verticalAnimation);
        recyclerView.removeOnItemTouchListener(touchListener);
    }

    public int getCurrentHeaderGap() {
        // The gap applies only while the header is hidden. For example, a 24 px gap makes the
        // scroll-to-top use offset -24, which places item 0 24 px above the top edge.
        return states.isHeaderHidden() ? scrolledHeaderGap : 0;
    }

    public void scrollTabToTopIfNeeded(final int loadingTabPos) {
        // Nothing to scroll before the UI has been laid out.
        if (!afterLoad) {
            FireLog.i(TAG, "scrollTabToTopIfNeeded - UI not ready - no need to scroll");
            return;
        }

        // Only scroll if the current tab is selected tab.
        if (loadingTabPos != currentlySelectedTab) {
            RuntimeUtils.wtfOrDie(TAG, "Should not be calling scrollTabToTopIfNeeded on unselected tab");
            return;
        }

        // The fling is stopped immediately so it cannot keep moving the list before the posted
        // reset runs.
        recyclerView.stopScroll();
        recyclerView.post(() -> {

            // The layout-change flag is checked first. If both flags are set, only this one is
            // cleared, and screen-off suppression stays on until the next request.
            if (shouldRestoreScrollFromLayoutChange) {
                // No Scrolling after orientation change.
                FireLog.i(TAG, "scrollTabToTopIfNeeded - after orientation change - no need to scroll");
                shouldRestoreScrollFromLayoutChange = false;
                return;
            }
            if (shouldRestoreScrollFromScreenOff) {
                // No Scrolling after screen off.
                FireLog.i(TAG, "scrollTabToTopIfNeeded - after screen off - no need to scroll");
                shouldRestoreScrollFromScreenOff = false;
                return;
            }
            // Each check runs when the posted task executes, not when the request was made. Flags
            // or focus changes in between still count.
            if (!activity.get().hasWindowFocus()) {
                // No Scrolling, when launcher gets paused because of being backgrounded and then coming back.
                FireLog.i(TAG, "scrollTabToTopIfNeeded - Launcher paused from being backgrounded - no need to scroll");
                return;
            }
            // Re-checked because the selected tab may have changed between the post and its
            // execution.
            if (loadingTabPos != currentlySelectedTab) {
                FireLog.i(TAG, "scrollTabToTopIfNeeded - selected tab changed - no need to scroll");
                return;
            }
            // The controller may have been destroyed between the post and its execution.
            if (recyclerView == null) {
                return;
            }

            // The scroll listener is detached during this programmatic jump, so the jump is not
            // treated as a user scroll that would hide or reveal the header. It is reattached
            // right after.
            recyclerView.removeOnScrollListener(verticalAnimation);
            recyclerView.stopScroll();
            ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, -getCurrentHeaderGap());
            recyclerView.addOnScrollListener(verticalAnimation);
        });
    }

    /**
     * Shows the header of the fragment if <code>shouldAnimate</code> is <b>false</b>, otherwise it
     * will reveal the header with a vertical "expanding" animation. If <code>isFastAnimation</code>
     * is <b>true</b>, the animation duration is shorter.
     *
     * @param shouldAnimate if animation is needed.
     * @param isFastAnimation determines if this is a short animation
     */
    @Override
    protected void handleRevealHeader(final boolean shouldAnimate,
                                      final boolean isFastAnimation) {
        if (!shouldAnimate) {
            setHeaderTranslationY(0.0f);
            headerView.setAlpha(1.0f);
        } else {
            long scrollDur = getAnimationDurationForTreatment(isFastAnimation, treatment);

            // Opacity is restored at once rather than animated, so the header is visible for the
            // whole slide back to 0.
            headerView.setAlpha(1.0f);
            animateViewVertically(headerView, 0.0f, scrollDur, 0, DECELERATE_INTERPOLATOR);
            animateViewVertically(backgroundView, 0.0f, scrollDur, 0, DECELERATE_INTERPOLATOR);
            animateViewVertically(shadowView, 0.0f, scrollDur, 0, DECELERATE_INTERPOLATOR);
            // The header, background, shadow and every scrolling view get the same target,
            // duration and interpolator, so they move as one block.
            for (View view : scrollingViews) {
                animateViewVertically(view, 0.0f, scrollDur, 0, DECELERATE_INTERPOLATOR);
            }
        }
    }

    /**
     * Hides the header of the fragment if <code>shouldAnimate</code> is <b>false</b>, otherwise it
     * will close the header with a vertical "collapsing" animation. If <code>isFastAnimation</code>
     * is <b>true</b>, the animation duration is shorter.
     *
     * @param shouldAnimate if animation is needed.
     * @param isFastAnimation determines if this is a short animation
     */
    @Override
    protected void handleHideHeader(final boolean shouldAnimate,
                                    final boolean isFastAnimation) {
        // For example, a header height of 200 px with 40 px extra distance gives -240, so the
        // header moves fully past the top plus the extra distance.
        float scrolledOutHeaderY = -headerView.getHeight() - extraHeaderScrollDistance;
        // This is used only by the animated branch. The immediate hide always sets alpha 0,
        // whatever the treatment.
        float finalHeaderOpacity = 0f;

        if (!shouldAnimate) {
            setHeaderTranslationY(scrolledOutHeaderY);
            headerView.setAlpha(0.0f);
        } else {
            long animDuration = getAnimationDurationForTreatment(isFastAnimation, treatment);
            // Treatment T1 keeps the header opaque after collapsing, others fade it out
            finalHeaderOpacity = Weblab.Treatment.T1.equals(treatment) ? 1f : 0f;

            animateViewVertically(headerView, scrolledOutHeaderY, animDuration, 0, ACCELERATE_INTERPOLATOR)
                .withEndAction(new AlphaSetter(headerView, finalHeaderOpacity));
            animateViewVertically(backgroundView, scrolledOutHeaderY, animDuration, 0, ACCELERATE_INTERPOLATOR);
            animateViewVertically(shadowView, scrolledOutHeaderY, animDuration, 0, ACCELERATE_INTERPOLATOR);
            // These use the same target as the header so the scrolling views stay aligned with it
            // when collapsed.
            for (View view : scrollingViews) {
                animateViewVertically(view, scrolledOutHeaderY, animDuration, 0, ACCELERATE_INTERPOLATOR);
            }
        }
    }

    @Override
    public void onTabSelected(final TabSpec tabSpec) {
        // The position is read from the tabs object, not derived from tabSpec. The tabs object
        // must be non-null once tab callbacks arrive.
        currentlySelectedTab = forYouNavigationTabs.getCurrentSelectedTabPosition();
    }

    @Override
    public void onTabUnselected(final TabSpec tabSpec) {}

    /**
     * Vertical scroll handling that ignores scroll events while the scroll position is being
     * restored after the screen was turned off.
     */
    private class ForYouVerticalAnimation extends CardListVerticalAnimation {

        @Override
        protected void handleVerticalScroll(final int scrolledDistance,
                                            final float headerOpacity,
                                            final boolean scrollingUp,
                                            final boolean withinMaxHeaderDistance,
                                            final boolean beyondMaxHeaderDistance,
                                            final boolean scrollDistanceReached,
                                            final int direction,
                                            final long timeElapsedInMilliseconds) {

            if (shouldRestoreScrollFromScreenOff) {
                return;
            }

            super.handleVerticalScroll(scrolledDistance,
                                       headerOpacity,
                                       scrollingUp,
                                       withinMaxHeaderDistance,
                                       beyondMaxHeaderDistance,
                                       scrollDistanceReached,
                                       direction,
                                       timeElapsedInMilliseconds);
        }
    }
}
