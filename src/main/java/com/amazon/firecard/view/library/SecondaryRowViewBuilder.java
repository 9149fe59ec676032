/*
 * Builds a secondary library row whose item adapter comes from a factory given to the constructor,
 * and supplies fade animations for expanding and collapsing the row. Both alpha animators are
 * built once per instance against the inherited root view, and the expand and collapse getters
 * hand out those same objects on every call. The constructor hides the root when the row starts
 * collapsed and attaches a listener so the fade-in always starts from full transparency. Binding
 * is left to the parent class apart from a debug log.
 */
package com.amazon.firecard.view.library;

import android.animation.Animator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.ActivityBadgeCountProvider;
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

/**
 * Row class for secondary rows; its item adapters come from the given adapter factory.
 */
public class SecondaryRowViewBuilder extends LibraryRowViewBuilder {
    private static final String TAG = FireLog.getTag(SecondaryRowViewBuilder.class);

    /**
     * Fades the root from alpha 0 to 1 over 230 with a linear curve. As a field initializer it
     * runs after the superclass constructor, so the inherited root view is already available here.
     */
    private final Animator fadeInRow =
            AnimationUtils.alphaAnimator(
                    0,
                    1,
                    230,
                    root,
                    new LinearInterpolator());
    /**
     * The fade-out runs from 1 to 0 over 90, much shorter than the 230 fade-in, so a collapsing
     * row disappears quickly.
     */
    private final Animator fadeOutRow =
            AnimationUtils.alphaAnimator(
                    1,
                    0,
                    90,
                    root,
                    new LinearInterpolator());
    /**
     * Setting alpha to 0 when the fade-in starts keeps a row that was left opaque from flashing at
     * full alpha before the first animated frame.
     */
    private final Animator.AnimatorListener expandListener =
            new AnimationUtils.SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    root.setAlpha(0);
                }
            };

    /**
     * Supplies the row's item adapter; createAdapter passes every one of its arguments straight
     * through to it.
     */
    private final CarouselViewBuilder.AdapterFactory adapterFactory;

    /**
     * rowState only decides the starting visibility: COLLAPSED hides the root with GONE so it
     * takes no layout space, and any other state keeps whatever visibility the superclass set.
     */
    public SecondaryRowViewBuilder(
            ViewGroup parent,
            int viewType,
            int itemLayout,
            CarouselProperties props,
            CarouselViewBuilder.AdapterFactory adapterFactory,
            ExpansionStateResponder.State rowState) {
        super(parent, viewType, itemLayout, props);
        this.adapterFactory = adapterFactory;
        if (rowState == ExpansionStateResponder.State.COLLAPSED) {
            root.setVisibility(View.GONE);
        }
        // The listener is attached once, here. Because getExpandAnimations returns this same
        // instance every time, callers get the alpha reset without adding the listener themselves.
        fadeInRow.addListener(expandListener);
    }

    /**
     * Overriding this hook lets whoever builds the row choose the item adapter type through the
     * factory.
     */
    @Override
    protected CarouselViewBuilder.AdapterWrapper createAdapter(
            Context context,
            Template template,
            ActionExecutor actionExecutor,
            ImageLoader imageLoader,
            DownloadDataProvider downloadDataProvider,
            ActivityBadgeCountProvider activityBadgeCountProvider,
            String sectionCardId,
            String parentCardId,
            ImageDimensions windowedImageDimensions,
            int childLayout,
            ViewHelper textViewHelper,
            ReportableSnapshot snapshot) {
        return adapterFactory.createAdapter(context, template, actionExecutor, imageLoader,
                downloadDataProvider, activityBadgeCountProvider, sectionCardId, parentCardId,
                windowedImageDimensions, childLayout, textViewHelper, snapshot);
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
            String parentCardId,
            boolean tailItemEnabled,
            final String sectionCardId,
            boolean focusable,
            ExpansionStateResponder.State rowState,
            ReportableSnapshot snapshot) {
        super.onBindView(
                template,
                imageLoader,
                primaryColor,
                secondaryColor,
                actionExecutor,
                downloadDataProvider,
                activityBadgeCountProvider,
                parentCardId,
                tailItemEnabled,
                sectionCardId,
                focusable,
                rowState,
                snapshot);

        // The check skips building the format string when debug logging is off. The template id
        // and row state are logged only after the superclass has finished binding.
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(
                    TAG,
                    String.format(
                            "Secondary Row onBindViewHolder :: template(%d) state(%s)",
                            template.getTemplateId(), rowState));
        }
    }

    /**
     * Returns the same fadeInRow instance on every call, with the alpha-reset listener already
     * attached.
     */
    @Override
    public Animator getExpandAnimations() {
        return fadeInRow;
    }

    /**
     * Returns the one fadeOutRow instance. It has no listener attached in this class, so nothing
     * here changes the root's visibility when the fade-out ends.
     */
    @Override
    public Animator getCollapseAnimations() {
        return fadeOutRow;
    }
}
