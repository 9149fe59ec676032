/*
 * Builds a library section whose header shows a title and an icon loaded from the section's
 * producer and card ids. Its footer grows and fades in when the section expands, and shrinks and
 * fades away when it collapses. The constructor sets the footer margins from the starting
 * expansion state and measures the footer height once; both animation getters use that stored
 * height as the footer's full size. Binding fills the header, footer and icon through a ViewHelper
 * that is prepared on each bind and reset on recycle, and it stops early when the template lacks a
 * needed display interface. The item setup hook does nothing.
 */
package com.amazon.firecard.view.library;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.firecard.template.FooterDisplay;
import com.amazon.firecard.template.HeaderDisplay;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.ActivityBadgeCountProvider;
import com.amazon.firecard.view.R;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ImageViewDrawableAcceptor;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.AnimationUtils;
import com.amazon.firecard.view.utils.SectionIconUriBuilder;
import com.amazon.firecard.view.utils.ViewHelper;

import java.util.Collections;

/**
 * Section view builder for template 96.
 */
public final class Template96ViewBuilder extends BaseSectionViewBuilder {
    private static final String TAG = FireLog.getTag("Template96ViewBuilder");
    private static final LinearInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    /**
     * The decelerate factor of 1.7 shapes the height and margin changes, while both alpha fades
     * use the linear interpolator.
     */
    private static final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator(1.7f);

    private final TextView footer;
    private final ImageView icon;

    /**
     * When the expand starts, the footer becomes VISIBLE but at alpha 0. It takes space as its
     * height grows without flashing before the fade-in advances.
     */
    private final Animator.AnimatorListener expandFooterListener = new AnimationUtils.SimpleAnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
          footer.setAlpha(0);
          footer.setVisibility(View.VISIBLE);
        }
    };
    /**
     * After a collapse ends, the footer is set to GONE so the zero-height footer no longer takes
     * layout space. An expanded rebind in onBindView turns such a GONE footer back to VISIBLE.
     */
    private final Animator.AnimatorListener collapseFooterListener = new AnimationUtils.SimpleAnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            footer.setVisibility(View.GONE);
        }
    };
    /**
     * The helper is prepared with the current template in onBindView and reset in onViewRecycled,
     * so its per-bind state lives only between those two calls.
     */
    private final ViewHelper helper = new ViewHelper(TAG);
    private final TextView title;
    /**
     * Full footer margins in pixels, read once from dimension resources. They are the end values
     * of the expand margin animations and the margins applied when the view is built expanded.
     */
    private final int footerTopMargin;
    private final int footerBottomMargin;
    private final int sectionIconSize;

    private Button expandButton;
    /**
     * Footer height in pixels, measured once in the constructor. It is 0 if the footer was not
     * VISIBLE then, in which case both height animations run from 0 to 0.
     */
    private int footerHeight;

    public Template96ViewBuilder(ViewGroup parent) {
        super(parent, R.layout.template_96,
                R.id.library_child_container,
                R.id.expand_collapse_button,
                R.id.expand_collapse_button,
                R.string.expand_collapse_show_less,
                R.string.expand_collapse_show_more,
                true);
        title = getView().findViewById(R.id.header);
        footer = getView().findViewById(R.id.footer);
        icon = getView().findViewById(R.id.header_icon);
        sectionIconSize = icon.getContext().getResources()
                .getDimensionPixelSize(R.dimen.section_header_icon_size);
        footerTopMargin = parent.getContext().getResources()
                .getDimensionPixelSize(R.dimen.section_footer_top_margin);
        footerBottomMargin = parent.getContext().getResources()
                .getDimensionPixelSize(R.dimen.section_footer_bottom_margin);
        expandButton = getView().findViewById(R.id.expand_collapse_button);
        // A view built expanded gets the full margins, matching the end of an expand animation. A
        // view built collapsed gets zero margins, matching the end of a collapse. The cast
        // requires the footer's layout params to be MarginLayoutParams.
        if (getState() == ExpansionStateResponder.State.EXPANDED) {
            ((ViewGroup.MarginLayoutParams) footer.getLayoutParams()).topMargin = footerTopMargin;
            ((ViewGroup.MarginLayoutParams) footer.getLayoutParams()).bottomMargin = footerBottomMargin;
        } else {
            ((ViewGroup.MarginLayoutParams) footer.getLayoutParams()).topMargin = 0;
            ((ViewGroup.MarginLayoutParams) footer.getLayoutParams()).bottomMargin = 0;
        }
        // Measured after the margins are set and before any bind, so the value reflects the
        // footer's content as inflated from the layout.
        footerHeight = measureFooter();
    }

    @Override
    public void onBindView(
            final Template template,
            final ImageLoader imageLoader,
            final TextColorProvider primaryColor,
            final TextColorProvider secondaryColor,
            final ActionExecutor actionExecutor,
            final DownloadDataProvider downloadDataProvider,
            final ActivityBadgeCountProvider activityBadgeCountProvider,
            final String sectionCardId,
            boolean tailItemEnabled,
            final String thumbnailUuid,
            boolean focusable,
            final ReportableSnapshot snapshot) {
        // The base class binds first. The helper is then prepared with this template's loader,
        // executor and snapshot so the header, footer and click setups below use them.
        super.onBindView(template, imageLoader, primaryColor, secondaryColor, actionExecutor,
                downloadDataProvider, activityBadgeCountProvider, sectionCardId, tailItemEnabled, thumbnailUuid,
                focusable, snapshot);

        helper.withTemplate(template)
                .withImageLoader(imageLoader)
                .withActionExecutor(actionExecutor)
                .withSnapshot(snapshot)
                .prepare();

        // Each missing interface makes warnOrDie report the template class, and the method returns
        // early. Without HeaderDisplay nothing below is set up. Without FooterDisplay the footer,
        // icon and focus are skipped. Without SectionInfo the expand button is not shown and no
        // icon loads.
        if (!(template instanceof HeaderDisplay)) {
            RuntimeUtils.warnOrDie(TAG, "Cannot build unsupported template: " + template.getClass().getSimpleName());
            return;
        }

        final TextItem headerText = ((HeaderDisplay) template).getHeaderLines();
        helper.setUpHeader(headerText, 0, title);

        if (!(template instanceof FooterDisplay)) {
            RuntimeUtils.warnOrDie(TAG, "Cannot build unsupported template: " + template.getClass().getSimpleName());
            return;
        }

        helper.setUpFooter(footer, ((FooterDisplay) template).getFooter());
        // A collapsed bind hides the footer outright. An expanded bind of a reused view, whose
        // earlier collapse left the footer GONE, makes it VISIBLE again; an INVISIBLE footer is
        // left as it is.
        if (getState() == ExpansionStateResponder.State.COLLAPSED) {
            footer.setVisibility(View.GONE);
        } else if (getState() == ExpansionStateResponder.State.EXPANDED && footer.getVisibility() == View.GONE) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Footer visibility is GONE in expanded state. Changing to VISIBLE");
            }
            footer.setVisibility(View.VISIBLE);
        }

        if (!(template instanceof SectionInfo)) {
            RuntimeUtils.warnOrDie(TAG, "Cannot build unsupported template: " + template.getClass().getSimpleName());
            return;
        }

        // Show expand button
        expandButton.setVisibility(View.VISIBLE);

        // Set section icon
        SectionInfo sectionInfo = (SectionInfo) template;
        // SectionInfo supplies both ids, and SectionIconUriBuilder combines them into the path
        // that loadThumbnail fetches.
        String producerId = sectionInfo.getProducerId();
        String cardId = sectionInfo.getCardId();
        String imagePath = SectionIconUriBuilder.buildImagePathForCard(producerId, cardId);
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, String.format("Image path built from producerId %s and card id %s is %s ",
                    producerId, cardId, imagePath));
        }
        // A null loader only logs a warning; the click action and focus settings below still
        // apply.
        if (imageLoader == null) {
            if(FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "imageLoader is null, not loading thumbnail");
            }

        } else {
            // The square section icon size is passed for all four size arguments, and
            // thumbnailUuid is forwarded unchanged.
            imageLoader.loadThumbnail(
                    imagePath,
                    ImageViewDrawableAcceptor.getAcceptor(icon),
                    sectionIconSize,
                    sectionIconSize,
                    sectionIconSize,
                    sectionIconSize,
                    thumbnailUuid);
        }

        // Set click actions if any
        helper.setUpClickAction(icon, headerText);

        // The icon is never focusable; the title follows the given focusable flag
        icon.setFocusable(false);
        title.setFocusable(focusable);
    }

    @Override
    public void onViewRecycled() {
        // Resetting the helper after the base class clears the per-bind state that prepare set in
        // onBindView.
        super.onViewRecycled();
        helper.reset();
    }

    @Override
    protected void setUpItem(
            final int viewType,
            final ImageItem template,
            DownloadDataProvider downloadDataProvider,
            final ActivityBadgeCountProvider activityBadgeCountProvider,
            final String sectionCardId,
            final String thumbnailUuid,
            final ReportableSnapshot snapshot) {
        // this row sets up no items
    }

    @Override
    protected int getMaxChildCount() {
        return 4;
    }

    /**
     * A new AnimatorSet is built on each call. Height runs from 0 to footerHeight, both margins
     * run from 0 to their full values, and alpha runs from 0 to 1, all over 300 and played
     * together. For example, with a 40 px footer and a 12 px top margin, the footer ends 40 px
     * tall with a 12 px gap above it. If footer is null, an empty set is returned.
     */
    @Override
    public Animator getExpandAnimations() {
        Animator expandHeight;
        Animator expandFade;
        Animator expandMarginTop;
        Animator expandMarginBottom;

        final AnimatorSet expandAnimations = new AnimatorSet();
        if (footer != null) {
            expandHeight = animateHeight(0, footerHeight, footer, 300);
            expandFade = fadeInFooter(footer);
            expandMarginTop = animateTopMargin(0, footerTopMargin, footer, 300);
            expandMarginBottom = animateBottomMargin(0, footerBottomMargin, footer, 300);
            expandAnimations.playTogether(expandHeight, expandFade, expandMarginTop, expandMarginBottom);
            expandAnimations.addListener(expandFooterListener);
        }
        return expandAnimations;
    }

    @Override
    public Animator getCollapseAnimations() {
        // reverse of expand animation.
        Animator collapseHeight;
        Animator collapseFade;
        Animator collapseMarginTop;
        Animator collapseMarginBottom;
        // Mirrors the expand, but the margins start from whatever the layout params currently hold
        // rather than the stored full values, so a footer built collapsed animates its margins
        // from 0 to 0. The cast requires LinearLayout params on the footer.
        final AnimatorSet collapseAnimations = new AnimatorSet();
        if (footer != null) {
            collapseHeight = animateHeight(footerHeight, 0, footer, 300);
            // The fade lasts 30 against 300 for the size changes, so the text vanishes almost at
            // once while the space closes more slowly. The end listener then sets the footer to
            // GONE.
            collapseFade = fadeOutFooter(footer);
            collapseMarginTop = animateTopMargin(
                    ((LinearLayout.LayoutParams) footer.getLayoutParams()).topMargin,
                    0,
                    footer,
                    300);
            collapseMarginBottom = animateBottomMargin(
                    ((LinearLayout.LayoutParams) footer.getLayoutParams()).bottomMargin,
                    0,
                    footer,
                    300);
            collapseAnimations.playTogether(collapseFade, collapseHeight, collapseMarginTop, collapseMarginBottom);
            collapseAnimations.addListener(collapseFooterListener);
        }
        return collapseAnimations;
    }

    /**
     * Returns 0 for a footer that is INVISIBLE or GONE as well as one that is missing, so the
     * height animations then have nothing to grow or shrink.
     */
    private int measureFooter() {
        if (footer != null && footer.getVisibility() == View.VISIBLE) {
            int footerHeight = AnimationUtils.measureHeight(Collections.singletonList((View) footer));
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Measure footer height: " + footerHeight);
            }
            return footerHeight;
        } else {
            return 0;
        }
    }

    /**
     * The fade-in matches the 300 duration of the size changes, so the footer is fully opaque just
     * as it reaches full height.
     */
    private Animator fadeInFooter(View footer) {
        return  AnimationUtils.alphaAnimator(
                0,
                1,
                300,
                footer,
                LINEAR_INTERPOLATOR);
    }

    private Animator fadeOutFooter(View footer) {
        return  AnimationUtils.alphaAnimator(
                1,
                0,
                30,
                footer,
                LINEAR_INTERPOLATOR);
    }

    /**
     * The height and margin animators share the decelerating curve and take their duration from
     * the caller, which passes 300 everywhere in this class.
     */
    private Animator animateHeight(int heightBefore, int heightAfter, View footer, int animationDurationMS) {
        return  AnimationUtils.heightAnimator(
                heightBefore,
                heightAfter,
                animationDurationMS,
                footer,
                DECELERATE_INTERPOLATOR);
    }

    private Animator animateTopMargin(int marginBefore, int marginAfter, View footer, int animationDurationMS) {
        return AnimationUtils.topMarginAnimator(
                marginBefore,
                marginAfter,
                animationDurationMS,
                footer,
                DECELERATE_INTERPOLATOR);
    }

    private Animator animateBottomMargin(int marginBefore, int marginAfter, View footer, int animationDurationMS) {
        return AnimationUtils.bottomMarginAnimator(
                marginBefore,
                marginAfter,
                animationDurationMS,
                footer,
                DECELERATE_INTERPOLATOR);
    }
}
