/*
 * Builds a card's top carousel row, whose optional subheader is shown or hidden as the card
 * expands or collapses. The constructor measures the subheader's height once and keeps it in
 * subHeaderHeight. onBindView snaps the view to the current expansion state without animation, and
 * getHeightChange reports the height change that results. The expand and collapse animator sets
 * resize and fade the subheader, with listeners switching its visibility at the start or the end.
 * Adapter creation is handed entirely to the injected factory.
 */
package com.amazon.firecard.view.library;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.ActivityBadgeCountProvider;
import com.amazon.firecard.view.R;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.carousel.CarouselViewBuilder;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.extractor.ImageDimensions;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.AnimationUtils;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.utils.ViewHelper;

import java.util.Collections;

/**
 * Used by LibraryRowViewBuilderFactory for the first row of every supported template except 107.
 */
public class PrimaryRowViewBuilder extends LibraryRowViewBuilder {
    private static final String TAG = FireLog.getTag(PrimaryRowViewBuilder.class);

    private static final LinearInterpolator FADE_INTERPOLATOR = new LinearInterpolator();
    /**
     * A factor above 1 makes the height change slow down more sharply toward its end than the
     * default deceleration.
     */
    private static final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator(1.7f);

    /**
     * Supplied per template by LibraryRowViewBuilderFactory; it decides which carousel item
     * adapter this row uses.
     */
    private final CarouselViewBuilder.AdapterFactory adapterFactory;

    /**
     * May be null when the row layout has no primary_subheader view. Every method that touches it
     * checks for null first.
     */
    private final View subHeader;

    /**
     * The subheader is set to alpha 0 and made VISIBLE when the expand set starts, so it takes
     * part in layout and the fade-in starts from transparent. It is also made accessible and
     * focusable again.
     */
    private final Animator.AnimatorListener expandHeaderListener = new AnimationUtils.SimpleAnimatorListener() {
        public void onAnimationStart(Animator animation) {
            subHeader.setAlpha(0);
            subHeader.setVisibility(View.VISIBLE);
            subHeader.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            subHeader.setFocusable(true);
        }
    };

    /**
     * The subheader becomes GONE only after the collapse set ends, so the fade-out and the shrink
     * stay visible while they run.
     */
    private final Animator.AnimatorListener collapseHeaderListener = new AnimationUtils.SimpleAnimatorListener() {
        public void onAnimationEnd(Animator animation) {
            subHeader.setVisibility(View.GONE);
        }
    };

    /**
     * Pixel height captured at construction. It is reused as the expanded target height in
     * onBindView, in the animations and in getHeightChange, and is 0 when the subheader is absent
     * or was not visible when measured.
     */
    private int subHeaderHeight;

    public PrimaryRowViewBuilder(ViewGroup container,
                                 int rowLayout,
                                 int itemLayout,
                                 CarouselProperties carouselProperties,
                                 CarouselViewBuilder.AdapterFactory adapterFactory,
                                 ExpansionStateResponder.State startState) {
        super(container, rowLayout, itemLayout, carouselProperties);
        this.adapterFactory = adapterFactory;

        // root comes from the superclass constructor, so the lookup has to follow the super call.
        subHeader = root.findViewById(R.id.primary_subheader);
        // Measured before the collapsed start state hides the view. If the view were made GONE
        // first, measureSubHeader would return 0 and later expansions would have no height to grow
        // to.
        subHeaderHeight = measureSubHeader();

        // A row built for a collapsed card starts with its subheader hidden, without animation.
        if (startState == ExpansionStateResponder.State.COLLAPSED && subHeader != null) {
            subHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Passes every argument unchanged to the injected factory, so this row's item adapter depends
     * only on the factory chosen for its template.
     */
    @Override
    protected CarouselViewBuilder.AdapterWrapper createAdapter(Context context,
                                           Template template,
                                           ActionExecutor actionExecutor,
                                           ImageLoader imageLoader,
                                           DownloadDataProvider appStatusProvider,
                                           ActivityBadgeCountProvider activityBadgeCountProvider,
                                           String preferredMarketplace,
                                           String placeholderId,
                                           ImageDimensions imageDimensions,
                                           int focusDimmerColor,
                                           ViewHelper viewHelper,
                                           ReportableSnapshot reportableSnapshot) {
        return adapterFactory.createAdapter(context,
                                            template,
                                            actionExecutor,
                                            imageLoader,
                                            appStatusProvider,
                                            activityBadgeCountProvider,
                                            preferredMarketplace,
                                            placeholderId,
                                            imageDimensions,
                                            focusDimmerColor,
                                            viewHelper,
                                            reportableSnapshot);
    }

    /**
     * Runs the shared row binding first, then makes the subheader match state. This covers
     * recycled holders whose subheader was left in the other state.
     */
    @Override
    public void onBindView(Template template,
                           ImageLoader imageLoader,
                           TextColorProvider textColorProvider,
                           TextColorProvider subTextColorProvider,
                           ActionExecutor actionExecutor,
                           DownloadDataProvider downloadDataProvider,
                           ActivityBadgeCountProvider activityBadgeCountProvider,
                           String preferredMarketplace,
                           boolean isScrolling,
                           String placeholderId,
                           boolean setFocusableOnColumns,
                           ExpansionStateResponder.State state,
                           ReportableSnapshot reportableSnapshot) {
        super.onBindView(template,
                         imageLoader,
                         textColorProvider,
                         subTextColorProvider,
                         actionExecutor,
                         downloadDataProvider,
                         activityBadgeCountProvider,
                         preferredMarketplace,
                         isScrolling,
                         placeholderId,
                         setFocusableOnColumns,
                         state,
                         reportableSnapshot);

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG,
              String.format("PrimaryRow onBindViewHolder :: template(%d) state(%s)", template.getTemplateId(), state));
        }

        // Expanded but still hidden: restore full size and opacity at once, since no animation
        // runs during a bind.
        if (state == ExpansionStateResponder.State.EXPANDED && subHeader != null
                && subHeader.getVisibility() == View.GONE) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Changing header visibility to VISIBLE");
            }
            subHeader.setVisibility(View.VISIBLE);
            // The height is written explicitly because a collapse animation or a collapsed bind
            // may have left the layout height at 0.
            subHeader.getLayoutParams().height = subHeaderHeight;
            subHeader.setAlpha(1.0f);
        }

        // Collapsed but still showing: hide at once and zero the height and alpha, mirroring what
        // the collapse animation ends with.
        if (state == ExpansionStateResponder.State.COLLAPSED && subHeader != null
                && subHeader.getVisibility() == View.VISIBLE) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Changing header visibility to GONE");
            }
            subHeader.setVisibility(View.GONE);
            subHeader.getLayoutParams().height = 0;
            subHeader.setAlpha(0);
        }
    }

    /**
     * Signed pixel change to the row height for a state. For example, with subHeaderHeight 48,
     * EXPANDED gives 48 and COLLAPSED gives -48.
     */
    public int getHeightChange(ExpansionStateResponder.State state) {
        if (state == ExpansionStateResponder.State.EXPANDED) {
            return subHeaderHeight;
        } else if (state == ExpansionStateResponder.State.COLLAPSED) {
            return -subHeaderHeight;
        }
        // Any other state, such as one still in transition, reports no change.
        return 0;
    }

    /**
     * Returns an empty AnimatorSet when there is no subheader, so callers always receive a
     * non-null Animator.
     */
    @Override
    public Animator getExpandAnimations() {
        AnimatorSet animatorSet = new AnimatorSet();
        if (subHeader != null) {
            // The height grows from 0 to subHeaderHeight over 333 with the decelerate curve, while
            // the alpha goes from 0 to 1 over 150 in parallel, so the fade finishes before the
            // resize.
            animatorSet.playTogether(animateHeight(0, subHeaderHeight, subHeader, 333), fadeInSubHeader(subHeader));
            animatorSet.addListener(expandHeaderListener);
        }
        return animatorSet;
    }

    @Override
    public Animator getCollapseAnimations() {
        // Like the expand set, this is empty when there is no subheader.
        AnimatorSet animatorSet = new AnimatorSet();
        if (subHeader != null) {
            Animator animator = animateHeight(subHeaderHeight, 0, subHeader, 333);
            // The fade-out (150) and the shrink from subHeaderHeight to 0 (333) run together. The
            // listener hides the view only when both have finished.
            animatorSet.playTogether(fadeOutSubHeader(subHeader), animator);
            animatorSet.addListener(collapseHeaderListener);
        }
        return animatorSet;
    }

    /**
     * Measures through AnimationUtils.measureHeight only while the subheader is VISIBLE, and
     * otherwise reports 0.
     */
    private int measureSubHeader() {
        final int headerHeightPx;
        if (subHeader != null && subHeader.getVisibility() == View.VISIBLE) {
            headerHeightPx = AnimationUtils.measureHeight(Collections.singletonList(subHeader));
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Measure primary header height: " + headerHeightPx);
            }
        } else {
            headerHeightPx = 0;
        }
        return headerHeightPx;
    }

    /**
     * Linear fade from fully transparent to opaque over 150.
     */
    private Animator fadeInSubHeader(View view) {
        return AnimationUtils.alphaAnimator(0f,
                             1f,
                             150,
                             view,
                             FADE_INTERPOLATOR);
    }

    /**
     * Linear fade from opaque to fully transparent over 150, the reverse of fadeInSubHeader.
     */
    private Animator fadeOutSubHeader(View view) {
        return AnimationUtils.alphaAnimator(1f,
                             0f,
                             150,
                             view,
                             FADE_INTERPOLATOR);
    }

    /**
     * Wraps AnimationUtils.heightAnimator with the shared decelerate curve, so expand and collapse
     * use the same easing.
     */
    private Animator animateHeight(int startHeight,
                                   int endHeight,
                                   View view,
                                   int duration) {
        return AnimationUtils.heightAnimator(startHeight,
                              endHeight,
                              duration,
                              view,
                              DECELERATE_INTERPOLATOR);
    }
}
