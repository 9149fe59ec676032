package com.amazon.firecard.view.utils;

import amazon.fluid.widget.SmallCoverStateContainer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.HeaderDisplay;
import com.amazon.firecard.template.IconItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.RatedDescriptiveImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.textstyles.StyleSpan;
import com.amazon.firecard.view.ActivityBadgeCountProvider;
import com.amazon.firecard.view.CoverHolderFrame;
import com.amazon.firecard.view.R;
import com.amazon.firecard.view.ViewBuilder;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.actions.DefaultActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.images.extractor.ImageDimensions;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.AlphaOverrideTextColorProvider;
import com.amazon.firecard.view.text.DefaultTextColorProvider;
import com.amazon.firecard.view.text.TextColorProvider;

import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * <p>This ViewHelper helps the developer to bind a card {@link View} to a {@link Template}
 * instance. A {@link Preparation} is started with {@link #withTemplate(Template)}, configured
 * with the image loader, text color providers, action executor, accessibility info and snapshot,
 * and finished with {@link Preparation#prepare()}. The helper methods then set up the common
 * components of a card (texts, titles, thumbnails, click actions, headers and footers).</p>
 *
 * <b>Sample Usage </b>
 * <pre><code>
 *     ViewHelper viewHelper = new ViewHelper(logTag);
 *     viewHelper.withTemplate(template)
 *             .withAccessibilityInfo(true)
 *             .prepare();
 * </code></pre>
 *
 * @see ViewBuilder
 */
public class ViewHelper {

    private final String logTag;

    /**
     * The preparation object.
     */
    private final Preparation prep = new Preparation();

    /**
     * Creates a ViewHelper that uses the given tag for logging.
     */
    public ViewHelper(String logTag) {
        // The tag is handed to every image setup call for their logging.
        this.logTag = logTag;
    }

    /**
     * Makes the view of the given {@link ViewBuilder} visible and binds the {@link Template}
     * to it using the current preparation state.
     *
     * @param viewBuilder {@link ViewBuilder} object that can be used to load the content into a view
     * @param template    {@link Template} to be loaded into the view
     */
    public void setUpViewBuilder(ViewBuilder viewBuilder,
            Template template,
            DownloadDataProvider downloadDataProvider,
            ActivityBadgeCountProvider activityBadgeCountProvider,
            String entryId,
            String tag) {
        // The view is made visible before binding, so a builder that hides parts of its view
        // during binding is not overridden afterwards.
        viewBuilder.getView().setVisibility(View.VISIBLE);

        viewBuilder.bindView(template,
                prep.imageLoader,
                prep.textColorProvider,
                prep.subTextColorProvider,
                prep.actionExecutor,
                downloadDataProvider,
                activityBadgeCountProvider,
                entryId,
                false,
                tag,
                prep.isTouchExplorationEnabled,
                prep.snapshot);
    }

    /**
     * Resets the preparation state and starts a new preparation for the given template.
     *
     * @return {@link Preparation} for easy method call chaining
     */
    public Preparation withTemplate(Template template) {
        prep.start(template);
        return prep;
    }

    /**
     * Sets up the card with a top divider that's styled for list cards.
     */
    public void setUpTopDivider(final View topDivider) {
        // Uses the main text colour provider, which is the default after withTemplate unless
        // another is supplied.
        setUpDivider(topDivider, prep.textColorProvider, R.integer.top_divider_alpha);
    }

    /**
     * Sets up the card with a short divider that's styled for list cards.
     */
    public void setUpShortDivider(final View shortDivider) {
        setUpDivider(shortDivider, prep.textColorProvider, R.integer.short_divider_alpha);
    }

    /**
     * Sets up the view given with a divider that's tinted to the supplied TextColorProvider
     * with the given alpha. Without a TextColorProvider the divider is transparent.
     *
     * @param dividerView the view to style
     * @param textColorProvider TextColorProvider to use for text and divider colors
     * @param alphaIntegerId resource Id of alpha value to use between 0 and 255
     */
    public static void setUpDivider(
            View dividerView, TextColorProvider textColorProvider, int alphaIntegerId) {
        // A missing divider is silently ignored so layouts without one can share this code.
        if (dividerView == null) {
            return;
        }
        // Without a colour provider the divider is made invisible rather than left with its layout
        // background.
        if (textColorProvider == null) {
            dividerView.setBackgroundColor(Color.TRANSPARENT);
            return;
        }
        Context context = dividerView.getContext();
        // The divider follows the main text colour, with its alpha taken from the integer resource
        // (0 to 255).
        dividerView.setBackgroundColor(AlphaOverrideTextColorProvider.overrideAlpha(
                textColorProvider.getTextColor(context),
                context.getResources().getInteger(alphaIntegerId)));
    }

    /**
     * Sets the main text on a view without text styles.
     *
     * @param textView   TextView which we will apply the text to
     * @param text       String valued text to apply to the text view
     * @return True if we are setting the text or false if we're hiding this view instead
     */
    public boolean setText(TextView textView, String text) {
        return setText(textView, text, null);
    }

    /**
     * Sets the main text on a view, using the prepared touch exploration state.
     *
     * @param textView   TextView which we will apply the text to
     * @param text       String valued text to apply to the text view
     * @param textStyles text style set to be applied to text view
     * @return True if we are setting the text or false if we're hiding this view instead
     */
    public boolean setText(TextView textView, String text, Set<StyleSpan<?>> textStyles) {
        // Uses the touch exploration state stored in the preparation; the four-argument overload
        // lets a caller override it.
        return setText(textView, text, textStyles, prep.isTouchExplorationEnabled);
    }

    /**
     * Sets the main text on a view using the prepared text color provider.
     *
     * @param textView   TextView which we will apply the text to
     * @param text       String valued text to apply to the text view
     * @param textStyles text style set to be applied to text view
     * @param isTouchExplorationEnabled true only when reading out loud is enabled
     * @return True if we are setting the text or false if we're hiding this view instead
     */
    public boolean setText(
            TextView textView,
            String text,
            Set<StyleSpan<?>> textStyles,
            boolean isTouchExplorationEnabled) {
        return ViewUtils.setText(
                textView, text, prep.textColorProvider, textStyles, isTouchExplorationEnabled);
    }

    /**
     * Same semantics as {@link #setText(TextView, String)} but can be used for secondary text views.
     * This method uses the text color provider supplied by
     * {@link Preparation#withSubTextColorProvider(TextColorProvider)}
     *
     * @param textView   TextView which we will apply the text to
     * @param text       String valued text to apply to the text view
     * @return True if we are setting the text or false if we're hiding this view instead
     */
    public boolean setSubText(TextView textView, String text) {
        return setSubText(textView, text, null);
    }

    /**
     * Same semantics as {@link #setText(TextView, String, Set)} but can be used for secondary text
     * views. This method uses the text color provider supplied by
     * {@link Preparation#withSubTextColorProvider(TextColorProvider)}
     *
     * @param textView   TextView which we will apply the text to
     * @param text       String valued text to apply to the text view
     * @param textStyles text style set to be applied to text view
     * @return True if we are setting the text or false if we're hiding this view instead
     */
    public boolean setSubText(
            TextView textView, String text, Set<StyleSpan<?>> textStyles) {
        // Same as setText but coloured with the sub-text provider instead of the main one.
        return ViewUtils.setText(
                textView, text, prep.subTextColorProvider, textStyles, prep.isTouchExplorationEnabled);
    }

    /**
     * Sets the template's header as the title in the text view.
     *
     * @param textView The TextView to apply the title to
     * @return True if we are setting the text or false if we're hiding this view instead
     */
    public boolean setUpTitle(TextView textView) {
        // The title comes from the current template's header. See getHeaderCompat for how
        // header-display templates pick the first line.
        return setUpTitle(textView, prep.getHeaderCompat());
    }

    /**
     * Sets the template's header as the title in the text view.
     *
     * @param textView The TextView to apply the title to
     * @param titleStyles style set to be applied to title
     * @return True if we are setting the text or false if we're hiding this view instead
     */
    public boolean setUpTitle(TextView textView, Set<StyleSpan<?>> titleStyles) {
        return setUpTitle(textView, prep.getHeaderCompat(), titleStyles);
    }

    /**
     * Sets the given title in the text view.
     *
     * @param textView The TextView to apply the title to
     * @param title The title we want to apply to the TextView
     * @return True if we are setting the text or false if we're hiding this view instead
     */
    @Deprecated
    public boolean setUpTitle(TextView textView, String title) {
        return setUpTitle(textView, title, null);
    }

    /**
     * Sets the given title in the text view.
     *
     * @param textView The TextView to apply the title to
     * @param title The title we want to apply to the TextView
     * @param titleStyles style set to be applied to title
     * @return True if we are setting the text or false if we're hiding this view instead
     */
    @Deprecated
    public boolean setUpTitle(
            TextView textView, String title, Set<StyleSpan<?>> titleStyles) {
        return ViewUtils.setTitle(textView,
                title,
                prep.textColorProvider,
                titleStyles,
                prep.isTouchExplorationEnabled);
    }

    public boolean setUpClickAction(View target, Item item) {
        // Uses the template from the current preparation as the action's parent.
        return setUpClickAction(target, item, prep.template);
    }

    /**
     * Sets up the view with a click listener for the given item, within the given template.
     *
     * @param target       View to get click actions
     * @param item         ActionItem associated with the view if any
     * @param parentClient the {@link Template} that contains the action for this Item.
     * @return Whether the view has click listeners after attempting to attach an action to it
     */
    public boolean setUpClickAction(
            View target, Item item, Template parentClient) {
        ViewUtils.setActionClickListener(target, item, prep.actionExecutor, parentClient);
        // This reports any click listener on the view, including one attached before this call. A
        // null target always gives false.
        return target != null && target.hasOnClickListeners();
    }

    /**
     * Sets up the view with a click listener for the given item, using the supplied Action.
     *
     * @param target       View to get click actions
     * @param item         ActionItem associated with the view if any
     * @param action       The click Action for the view
     * @return Whether the view has click listeners after attempting to attach an action to it
     */
    public boolean setUpClickAction(
            View target,
            Item item,
            Action action) {
        ViewUtils.setActionClickListener(target, item, prep.actionExecutor, prep.template, action);
        // Same result rule as the template overload: true if the view has any click listener at
        // all, false for a null target.
        return target != null && target.hasOnClickListeners();
    }

    /**
     * Sets up the TextView with the given TextItem and its action, using the prepared text color
     * provider.
     *
     * @param textItemText The TextView to set up
     * @param primaryText  The TextItem for the view
     * @return the result of {@link ViewUtils#setTextActionItem}
     */
    public boolean setTextActionItem(TextView textItemText, TextItem primaryText) {
        return ViewUtils.setTextActionItem(textItemText, primaryText, prep.textColorProvider);
    }

    /**
     * Sets the given view's visibility based on {@code setVisible}.
     *
     * @param setVisible  Whether the view should be visible
     * @param viewOne     The view to change
     */
    public void setViewsVisible(boolean setVisible,
            View viewOne) {
        ViewUtils.setViewVisibility(setVisible, viewOne);
    }

    /**
     * @see #setViewsVisible(boolean, View)
     */
    public void setViewsVisible(boolean setVisible,
            View viewOne,
            View viewTwo) {
        ViewUtils.setViewVisibility(setVisible, viewOne, viewTwo);
    }

    /**
     * @see #setViewsVisible(boolean, View)
     */
    public void setViewsVisible(boolean setVisible,
            View viewOne,
            View viewTwo,
            View viewThree) {
        ViewUtils.setViewVisibility(setVisible, viewOne, viewTwo, viewThree);
    }

    /**
     * Sets up the secondary actions of the supplied Item on the given cover view, using the
     * previously-supplied <code>ActionExecutor</code>.
     *
     * @param coverHolder View to wrap the secondary actions
     * @param action The Item associated with the cover view and containing secondary actions
     */
    public void setUpSecondaryActions(View coverHolder, Item action) {
        ViewUtils.setupSecondaryActions(coverHolder,
                prep.template,
                action,
                prep.actionExecutor);
    }

    public void setUpThumbnailImage(
            CoverHolderFrame coverHolderFrame,
            ImageItem imageItem,
            ItemSizes.SizeType sizeType,
            DownloadDataProvider downloadDataProvider,
            ActivityBadgeCountProvider activityBadgeCountProvider,
            String entryId,
            String accessibilityCue) {
        boolean published = ViewUtils.setupThumbnailImage(coverHolderFrame,
                prep.template,
                imageItem,
                prep.actionExecutor,
                prep.imageLoader,
                sizeType.builderSize.getPath(imageItem),
                getTargetWidth(coverHolderFrame, sizeType),
                getTargetHeight(coverHolderFrame, sizeType),
                getMaxWidth(coverHolderFrame, sizeType),
                getMaxHeight(coverHolderFrame, sizeType),
                accessibilityCue,
                prep.cardTitle,
                prep.position,
                prep.itemCount,
                downloadDataProvider,
                activityBadgeCountProvider,
                entryId,
                logTag,
                prep.snapshot);
        // The position was read for this item before advancing, so the next thumbnail set up
        // through this helper reports the following slot.
        prep.incrementPosition(published);
    }

    public void setUpThumbnailImage(
            CoverHolderFrame coverHolder,
            ImageItem image,
            ItemSizes.SizeType size,
            int targetWidth,
            int targetHeight,
            DownloadDataProvider downloadDataProvider,
            ActivityBadgeCountProvider activityBadgeCountProvider,
            String entryId,
            String accessibilitySummary) {
        // The target size also serves as the maximum size, so the image is requested at exactly
        // this width and height.
        boolean published = ViewUtils.setupThumbnailImage(coverHolder,
                prep.template,
                image,
                prep.actionExecutor,
                prep.imageLoader,
                size.builderSize.getPath(image),
                targetWidth,
                targetHeight,
                targetWidth,
                targetHeight,
                accessibilitySummary,
                prep.cardTitle,
                prep.position,
                prep.itemCount,
                downloadDataProvider,
                activityBadgeCountProvider,
                entryId,
                logTag,
                prep.snapshot);
        prep.incrementPosition(published);
    }


    /**
     * Sets up the CoverHolderFrame's thumbnail image using the given <code>imageItem</code>.
     * Without target dimensions, the sizes from {@link ItemSizes} are used instead.
     *
     * @param coverHolderFrame The coverHolderFrame to hold the image in this card
     * @param imageItem The image to set up on this item
     * @param sizeType The desired size type
     * @param targetDimensions The preferred dimensions of the image
     * @param maxDimensions The maximum dimensions of the image
     * @param accessibilityCue The accessibility text for the image
     */
    public void setUpThumbnailImage(
            CoverHolderFrame coverHolderFrame,
            ImageItem imageItem,
            ItemSizes.SizeType sizeType,
            ImageDimensions targetDimensions,
            ImageDimensions maxDimensions,
            DownloadDataProvider downloadDataProvider,
            ActivityBadgeCountProvider activityBadgeCountProvider,
            String entryId,
            String accessibilityCue) {
        // Without target dimensions the sizes come from ItemSizes for the template, and
        // maxDimensions is then ignored entirely.
        if (targetDimensions == null) {
            setUpThumbnailImage(coverHolderFrame,
                    imageItem,
                    sizeType,
                    downloadDataProvider,
                    activityBadgeCountProvider,
                    entryId,
                    accessibilityCue);
            return;
        }
        // The current position is passed in as the reported position and advanced only if the
        // inner call says the image was published.
        prep.incrementPosition(
                setUpThumbnailImage(
                        coverHolderFrame,
                        imageItem,
                        sizeType.builderSize,
                        targetDimensions,
                        maxDimensions,
                        downloadDataProvider,
                        activityBadgeCountProvider,
                        entryId,
                        accessibilityCue,
                        prep.position));
    }

    /**
     * Sets the image properties on the coverFrame when the target and maximum sizes are
     * {@link ImageDimensions}. These are used for getting width/height from resources that may
     * be style specific. The position is not incremented by this method.
     */
    public boolean setUpThumbnailImage(CoverHolderFrame coverFrame,
            ImageItem imageItem,
            ImageSize preferredImageSize,
            ImageDimensions targetDimensions,
            ImageDimensions maxDimensions,
            DownloadDataProvider downloadDataProvider,
            ActivityBadgeCountProvider activityBadgeCountProvider,
            String entryId,
            String accessibilityCue,
            int reportedPos) {
        // The position is taken from the caller and not advanced here; whoever uses this overload
        // directly must call incrementPosition. When coverFrame is non-null, both targetDimensions
        // and maxDimensions must be non-null, since their sizes are read from its context.
        return ViewUtils.setupThumbnailImage(coverFrame,
                prep.template,
                imageItem,
                prep.actionExecutor,
                prep.imageLoader,
                preferredImageSize.getPath(imageItem),
                getWidthDimen(coverFrame, targetDimensions),
                getHeightDimen(coverFrame, targetDimensions),
                getWidthDimen(coverFrame, maxDimensions),
                getHeightDimen(coverFrame, maxDimensions),
                accessibilityCue,
                prep.cardTitle,
                reportedPos,
                prep.itemCount,
                downloadDataProvider,
                activityBadgeCountProvider,
                entryId,
                logTag,
                prep.snapshot);
    }

    public void setUpThumbnailImage(
            CoverHolderFrame coverHolderFrame,
            ImageItem imageItem,
            ItemSizes.SizeType preferredImageSize,
            DownloadDataProvider downloadDataProvider,
            ActivityBadgeCountProvider activityBadgeCountProvider,
            String entryId,
            String accessibilityCue,
            Template parentTemplate) {
        // The replacement template stays in place for every later call until the next
        // withTemplate. The cardTitle taken earlier from the old template's header is not
        // refreshed.
        this.prep.template = parentTemplate;
        setUpThumbnailImage(coverHolderFrame,
                imageItem,
                preferredImageSize,
                downloadDataProvider,
                activityBadgeCountProvider,
                entryId,
                accessibilityCue);
    }

    /**
     * A missing view gives 0 rather than a size, because the dimensions can only be resolved
     * against a Context.
     */
    private int getWidthDimen(View coverHolderFrame, ImageDimensions dimens) {
        if (coverHolderFrame != null) {
            return dimens.getWidth(coverHolderFrame.getContext());
        } else {
            return 0;
        }
    }

    /**
     * Same rule as the width: no view, no context, so 0.
     */
    private int getHeightDimen(View coverHolderFrame, ImageDimensions dimens) {
        if (coverHolderFrame != null) {
            return dimens.getHeight(coverHolderFrame.getContext());
        } else {
            return 0;
        }
    }

    /**
     * Sets up the SmallCoverStateContainer's thumbnail image using the given <code>imageItem</code>.
     *
     * @param coverHolderFrame The container to hold the image in this card
     * @param imageItem        The image to set up on this item
     */
    public void setUpThumbnailImage(
            SmallCoverStateContainer coverHolderFrame,
            ImageItem imageItem,
            ItemSizes.SizeType sizeType,
            DownloadDataProvider downloadDataProvider,
            ActivityBadgeCountProvider activityBadgeCountProvider,
            String entryId,
            String accessibilityCue) {

        boolean published = ViewUtils.setupThumbnailImage(
                coverHolderFrame,
                prep.template,
                imageItem,
                prep.actionExecutor,
                prep.imageLoader,
                sizeType.builderSize.getPath(imageItem),
                getTargetWidth(coverHolderFrame, sizeType),
                getTargetHeight(coverHolderFrame, sizeType),
                getMaxWidth(coverHolderFrame, sizeType),
                getMaxHeight(coverHolderFrame, sizeType),
                accessibilityCue,
                prep.cardTitle,
                prep.position,
                prep.itemCount,
                downloadDataProvider,
                activityBadgeCountProvider,
                entryId,
                logTag,
                prep.snapshot);
        prep.incrementPosition(published);
    }

    /**
     * Sets up the thumbnail image using the given <code>imageView</code> and <code>imageItem</code>.
     *
     * @param imageView The imageView to hold the image
     * @param imageItem The image to set up on this item
     * @param size      the preferred size type of the image to use
     */
    public void setUpThumbnailImage(ImageView imageView,
            ImageItem imageItem,
            ItemSizes.SizeType size,
            String accessibilitySummary) {

        // This image view has no container frame, so null is passed where the container-based
        // overloads pass their frame.
        boolean published = ViewUtils.setUpThumbnailImage(imageView,
                null,  // provider
                prep.template,
                imageItem,
                prep.actionExecutor,
                prep.imageLoader,
                size.builderSize.getPath(imageItem),
                getTargetWidth(imageView, size),
                getTargetHeight(imageView, size),
                getMaxWidth(imageView, size),
                getMaxHeight(imageView, size),
                accessibilitySummary,
                prep.cardTitle,
                prep.position,
                prep.itemCount,
                logTag,
                prep.snapshot);
        prep.incrementPosition(published);
    }


    /**
     * The icon's image path comes from the given size type. Its colour comes from the sub-text
     * provider, not the main one.
     */
    public void setUpIcon(TextView icon, ImageItem imageItem, ItemSizes.SizeType size) {

        ViewUtils.setupIcon(icon,
                prep.template,
                imageItem,
                prep.actionExecutor,
                prep.imageLoader,
                size.builderSize.getPath(imageItem),
                size,
                prep.subTextColorProvider,
                prep.cardTitle,
                logTag);

    }


    /**
     * Requires a prepared template, since both background paths are read from it directly.
     */
    public void setUpTemplateBackgroundImage(ImageView background) {
        ViewUtils.setupBackgroundImage(background,
                prep.imageLoader,
                prep.template.getBackgroundImagePath(),
                prep.template.getFallbackBackgroundImagePath(),
                logTag);
    }

    public void setUpTemplateAction(View container) {
        ViewUtils.setupTemplateAction(container, prep.template, prep.actionExecutor);
    }

    public void setUpTemplateAction(View container, Action action) {
        ViewUtils.setupTemplateAction(container, prep.template, prep.actionExecutor, action);
    }

    public void setUpDescriptiveImageItem(
            SmallCoverStateContainer coverHolderFrame,
            TextView title,
            TextView content,
            TextView badge,
            DescriptiveImageItem descriptiveImageItem,
            ItemSizes.SizeType sizeType,
            DownloadDataProvider downloadDataProvider,
            ActivityBadgeCountProvider activityBadgeCountProvider,
            String entryId,
            String accessibilityCue) {
        boolean published = ViewUtils.setupDescriptiveImageItem(
                coverHolderFrame,
                title,
                content,
                badge,
                prep.template, descriptiveImageItem,
                prep.actionExecutor,
                prep.imageLoader,
                sizeType.builderSize.getPath(descriptiveImageItem),
                getTargetWidth(coverHolderFrame, sizeType),
                getTargetHeight(coverHolderFrame, sizeType),
                getMaxWidth(coverHolderFrame, sizeType),
                getMaxHeight(coverHolderFrame, sizeType),
                accessibilityCue,
                prep.textColorProvider,
                prep.subTextColorProvider,
                prep.cardTitle,
                prep.position,
                prep.itemCount,
                prep.isTouchExplorationEnabled,
                downloadDataProvider,
                activityBadgeCountProvider,
                entryId,
                logTag,
                prep.snapshot);
        prep.incrementPosition(published);
    }

    public void setUpDescriptiveImageItem(
            CoverHolderFrame coverHolderFrame,
            TextView title,
            TextView content,
            TextView badge,
            DescriptiveImageItem descriptiveImageItem,
            ItemSizes.SizeType sizeType,
            DownloadDataProvider downloadDataProvider,
            ActivityBadgeCountProvider activityBadgeCountProvider,
            String entryId,
            String accessibilityCue,
            Template parentTemplate) {
        // As with the thumbnail overload, the preparation's template is replaced for all later
        // calls, not just this one.
        this.prep.template = parentTemplate;
        setUpDescriptiveImageItem(coverHolderFrame,
                title,
                content,
                badge,
                descriptiveImageItem,
                sizeType,
                downloadDataProvider,
                activityBadgeCountProvider,
                entryId,
                accessibilityCue);
    }

    public void setUpDescriptiveImageItem(
            CoverHolderFrame coverHolderFrame,
            TextView title,
            TextView content,
            TextView badge,
            DescriptiveImageItem descriptiveImageItem,
            ItemSizes.SizeType sizeType,
            DownloadDataProvider downloadDataProvider,
            ActivityBadgeCountProvider activityBadgeCountProvider,
            String entryId,
            String accessibilityCue) {
        boolean published = ViewUtils.setupDescriptiveImageItem(
                coverHolderFrame,
                title,
                content,
                badge,
                prep.template,
                descriptiveImageItem,
                prep.actionExecutor,
                prep.imageLoader,
                sizeType.builderSize.getPath(descriptiveImageItem),
                getTargetWidth(coverHolderFrame, sizeType),
                getTargetHeight(coverHolderFrame, sizeType),
                getMaxWidth(coverHolderFrame, sizeType),
                getMaxHeight(coverHolderFrame, sizeType),
                accessibilityCue,
                prep.textColorProvider,
                prep.subTextColorProvider,
                prep.cardTitle,
                prep.position,
                prep.itemCount,
                prep.isTouchExplorationEnabled,
                downloadDataProvider,
                activityBadgeCountProvider,
                entryId,
                logTag,
                prep.snapshot);
        prep.incrementPosition(published);
    }

    public void setUpDescriptiveImageItem(
            CoverHolderFrame coverHolderFrame,
            TextView title,
            TextView content,
            TextView badge,
            DescriptiveImageItem descriptiveImageItem,
            ImageSize preferredImageSize,
            ImageDimensions imageDimensions,
            DownloadDataProvider downloadDataProvider,
            ActivityBadgeCountProvider activityBadgeCountProvider,
            String entryId,
            String accessibilityCue,
            int position) {
        // The same dimensions serve as both target and maximum size, and the published result is
        // dropped, so the preparation's position never moves here.
        ViewUtils.setupDescriptiveImageItem(
                coverHolderFrame,
                title,
                content,
                badge,
                prep.template, descriptiveImageItem,
                prep.actionExecutor,
                prep.imageLoader,
                preferredImageSize.getPath(descriptiveImageItem),
                getWidthDimen(coverHolderFrame, imageDimensions),
                getHeightDimen(coverHolderFrame, imageDimensions),
                getWidthDimen(coverHolderFrame, imageDimensions),
                getHeightDimen(coverHolderFrame, imageDimensions),
                accessibilityCue,
                prep.textColorProvider,
                prep.subTextColorProvider,
                prep.cardTitle,
                position,
                prep.itemCount,
                prep.isTouchExplorationEnabled,
                downloadDataProvider,
                activityBadgeCountProvider,
                entryId,
                logTag,
                prep.snapshot);
    }

    /**
     * <p>Uses the target sizes from {@link ItemSizes} to apply an image and rating from a
     * {@link RatedDescriptiveImageItem}, using the prepared touch exploration state.
     *
     * @param coverHolderFrame {@link CoverHolderFrame} to use as a container
     * @param imageView        {@link View} for the image
     * @param title            {@link TextView} for the title
     * @param subtitle         {@link TextView} for the subtitle
     * @param badge            {@link TextView} for the badge
     * @param price            {@link TextView} for the price
     * @param priceWrapper     {@link View} wrapping the price
     * @param ratedItem        the {@link RatedDescriptiveImageItem} instance to use
     * @param ratingsView      the {@link RatingBar} to set the rating for
     * @param sizeType         the {@link ItemSizes.SizeType} to use for image sizing
     * @param entryId          the id key associated with this card
     * @param accessibilityCue the summary of this card
     */
    public void setUpRatedDescriptiveImageItem(
            CoverHolderFrame coverHolderFrame,
            View imageView,
            TextView title,
            TextView subtitle,
            TextView badge,
            TextView price,
            View priceWrapper,
            RatedDescriptiveImageItem ratedItem,
            RatingBar ratingsView,
            ItemSizes.SizeType sizeType,
            DownloadDataProvider downloadDataProvider,
            ActivityBadgeCountProvider activityBadgeCountProvider,
            String entryId,
            String accessibilityCue) {
        setUpRatedDescriptiveImageItem(coverHolderFrame,
                imageView,
                title,
                subtitle,
                badge,
                price,
                priceWrapper,
                ratedItem,
                ratingsView,
                sizeType,
                downloadDataProvider,
                activityBadgeCountProvider,
                entryId,
                accessibilityCue,
                prep.isTouchExplorationEnabled);
    }

    public void setUpRatedDescriptiveImageItem(
            CoverHolderFrame coverHolderFrame,
            View imageView,
            TextView title,
            TextView subtitle,
            TextView badge,
            TextView price,
            View priceWrapper,
            RatedDescriptiveImageItem ratedItem,
            RatingBar ratingsView,
            ItemSizes.SizeType sizeType,
            DownloadDataProvider downloadDataProvider,
            ActivityBadgeCountProvider activityBadgeCountProvider,
            String entryId,
            String accessibilityCue,
            boolean isTouchExplorationEnabled) {
        // ratedItem must be non-null, since its main item is read for the image path before
        // anything else is done.
        boolean published = ViewUtils.setupRatedDescriptiveImageItem(
                coverHolderFrame,
                imageView,
                title,
                subtitle,
                badge,
                price,
                priceWrapper,
                prep.template,
                ratedItem,
                ratingsView,
                prep.actionExecutor,
                prep.imageLoader,
                sizeType.builderSize.getPath(ratedItem.getMainItem()),
                getTargetWidth(coverHolderFrame, sizeType),
                getTargetHeight(coverHolderFrame, sizeType),
                getMaxWidth(coverHolderFrame, sizeType),
                getMaxHeight(coverHolderFrame, sizeType),
                accessibilityCue,
                prep.textColorProvider,
                prep.subTextColorProvider,
                prep.cardTitle,
                prep.position,
                prep.itemCount,
                isTouchExplorationEnabled,
                downloadDataProvider,
                activityBadgeCountProvider,
                entryId,
                logTag,
                prep.snapshot);
        prep.incrementPosition(published);
    }

    public void setupIconItem(
            ImageView image,
            TextView title,
            TextView subtitle,
            TextView badge,
            TextView footer,
            IconItem iconItem,
            String entryId,
            ImageDimensions imageSize,
            String accessibilityCue,
            int reportedPosition) {
        // Target and maximum sizes are both taken from imageSize, and the caller's
        // reportedPosition is used as given without touching the preparation's position.
        ViewUtils.setupIconItem(
                image,
                title,
                subtitle,
                badge,
                footer,
                prep.template, iconItem,
                prep.actionExecutor,
                prep.imageLoader,
                entryId,
                getWidthDimen(image, imageSize),
                getHeightDimen(image, imageSize),
                getWidthDimen(image, imageSize),
                getHeightDimen(image, imageSize),
                accessibilityCue,
                prep.textColorProvider,
                prep.subTextColorProvider,
                prep.cardTitle,
                reportedPosition,
                prep.itemCount,
                prep.isTouchExplorationEnabled,
                logTag,
                prep.snapshot);
    }

    private int getTargetWidth(View coverHolderFrame, ItemSizes.SizeType sizeType) {
        // Yields 0 when there is no view or no ItemSizes entry for the template id. prep.template
        // must be non-null here, so these helpers only work after withTemplate.
        if (coverHolderFrame == null || ItemSizes.forTemplate(prep.template.getTemplateId()) == null) {
            return 0;
        }
        return ItemSizes.forTemplate(prep.template.getTemplateId())
                .targetWidthForSize(coverHolderFrame.getContext(), sizeType);
    }

    private int getTargetHeight(View coverHolderFrame, ItemSizes.SizeType sizeType) {
        // Same fallback to 0 as the target width: no view or no sizes registered for this template
        // id.
        if (coverHolderFrame == null || ItemSizes.forTemplate(prep.template.getTemplateId()) == null) {
            return 0;
        }
        return ItemSizes.forTemplate(prep.template.getTemplateId())
                .targetHeightForSize(coverHolderFrame.getContext(), sizeType);
    }

    private int getMaxWidth(View coverHolderFrame, ItemSizes.SizeType sizeType) {
        // Same fallback to 0 when there is no view or no sizes for the template id.
        if (coverHolderFrame == null || ItemSizes.forTemplate(prep.template.getTemplateId()) == null) {
            return 0;
        }
        return ItemSizes.forTemplate(prep.template.getTemplateId())
                .maxWidthForSize(coverHolderFrame.getContext(), sizeType);
    }

    private int getMaxHeight(View coverHolderFrame, ItemSizes.SizeType sizeType) {
        // Same fallback to 0 when there is no view or no sizes for the template id.
        if (coverHolderFrame == null || ItemSizes.forTemplate(prep.template.getTemplateId()) == null) {
            return 0;
        }
        return ItemSizes.forTemplate(prep.template.getTemplateId())
                .maxHeightForSize(coverHolderFrame.getContext(), sizeType);
    }

    public void setUpHeader(TextItem headerItem, int itemCount, TextView headerLine) {
        ViewUtils.setupHeader(prep.template,
                headerItem,
                prep.actionExecutor,
                prep.textColorProvider,
                prep.isTouchExplorationEnabled,
                itemCount,
                headerLine);
    }

    /**
     * Sets up the header text fields that are supported by the template for this view.
     *
     * @param headerItem  TextItem containing the header data
     * @param itemCount   number of content items in this card
     * @param headerLine  TextView for the first line of text
     * @param headerSubLine TextView for the second line of text (the subline)
     */
    public void setUpHeader(TextItem headerItem,
            int itemCount,
            TextView headerLine,
            TextView headerSubLine) {
        ViewUtils.setupHeader(prep.template,
                headerItem,
                prep.actionExecutor,
                prep.textColorProvider,
                prep.isTouchExplorationEnabled,
                itemCount,
                headerLine,
                headerSubLine);
    }

    /**
     * Sets up the footer text for the given TextView.
     *
     * @param footer     TextView to use for the footer
     * @param footerItem TextItem for this card's footer
     */
    public void setUpFooter(TextView footer, TextItem footerItem) {
        ViewUtils.setupFooter(footer, prep.template, footerItem, prep.actionExecutor);
    }

    /**
     * Sets the star count, step size and rating of the given rating bar, if any.
     */
    public void setRatingBar(RatingBar bar, int numStars, float stepSize, float rating) {
        // A layout without a rating bar is allowed; nothing is set.
        if (bar == null) {
            return;
        }
        // The star count and step size are set before the rating, so the rating is applied with
        // the final values rather than the previous ones.
        bar.setNumStars(numStars);
        bar.setStepSize(stepSize);
        bar.setRating(rating);
    }

    /**
     * Resets all supplied references in this ViewHelper.
     */
    public void reset() {
        this.prep.reset();
    }

    /**
     * Holds per-card state shared by every helper method. It is owned by one ViewHelper, reused
     * for each card, and cleared on each withTemplate.
     */
    public final class Preparation {

        private Template template;
        private ImageLoader imageLoader;
        private TextColorProvider textColorProvider = DefaultTextColorProvider.INSTANCE;
        private TextColorProvider subTextColorProvider = DefaultTextColorProvider.INSTANCE;
        private ActionExecutor actionExecutor = DefaultActionExecutor.INSTANCE;
        private String cardTitle;
        private boolean isTouchExplorationEnabled;
        private int position;
        private int itemCount;
        private ReportableSnapshot snapshot;

        private void start(Template template) {
            // Clearing first means nothing supplied for the previous template carries over into
            // this one.
            reset();
            this.template = template;
        }

        /**
         * Supplies an ImageLoader field to the ViewHelper to use.
         *
         * @param imageLoader The supplied ImageLoader implementation for use by this ViewHelper
         * @return {@link Preparation} for easy method call chaining
         */
        public Preparation withImageLoader(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
            return this;
        }

        /**
         * Supplies a TextColorProvider for use in providing a foreground color for the main
         * text fields.
         *
         * @param textColorProvider The provider of the main text color
         * @return {@link Preparation} for easy method call chaining
         */
        public Preparation withTextColorProvider(TextColorProvider textColorProvider) {
            this.textColorProvider = textColorProvider;
            return this;
        }

        /**
         * Supplies a TextColorProvider for use in providing a foreground color for the
         * subtext fields.
         *
         * @param subTextColorProvider The provider of the subtext color
         * @return {@link Preparation} for easy method call chaining
         */
        public Preparation withSubTextColorProvider(
                TextColorProvider subTextColorProvider) {
            this.subTextColorProvider = subTextColorProvider;
            return this;
        }

        /**
         * Supplies an ActionExecutor implementation to control launch behaviors for links on
         * the card.
         *
         * @param actionExecutor The executor to use in this card's interactions
         * @return {@link Preparation} for easy method call chaining
         */
        public Preparation withActionExecutor(ActionExecutor actionExecutor) {
            this.actionExecutor = actionExecutor;
            return this;
        }

        /**
         * Supplies the accessibility information, using the template's header as the card title.
         *
         * @param itemCount                 The total number of items
         * @param isTouchExplorationEnabled {@code true} if touch exploration is enabled
         * @return {@link Preparation} for easy method call chaining
         */
        public Preparation withAccessibilityInfo(
                int itemCount,
                boolean isTouchExplorationEnabled) {
            // The header is read at call time from the current template, so this must follow
            // withTemplate. A template swapped in later does not change the stored title.
            return withAccessibilityInfo(getHeaderCompat(), itemCount, isTouchExplorationEnabled);
        }

        /**
         * Supplies the accessibility information.
         *
         * @param cardTitle                 Human readable value representing the card's title for
         *                                  accessibility events
         * @param itemCount                 The total number of items
         * @param isTouchExplorationEnabled {@code true} if touch exploration is enabled
         * @return {@link Preparation} for easy method call chaining
         */
        @Deprecated
        public Preparation withAccessibilityInfo(
                String cardTitle,
                int itemCount,
                boolean isTouchExplorationEnabled) {
            this.cardTitle = cardTitle;
            this.itemCount = itemCount;
            this.isTouchExplorationEnabled = isTouchExplorationEnabled;
            return this;
        }

        /**
         * Supplies whether touch exploration is enabled.
         *
         * @param isTouchExplorationEnabled {@code true} if touch exploration is enabled
         * @return {@link Preparation} for easy method call chaining
         */
        public Preparation withAccessibilityInfo(boolean isTouchExplorationEnabled) {
            // Leaves cardTitle and itemCount as reset() set them: an empty title and a count of 1.
            this.isTouchExplorationEnabled = isTouchExplorationEnabled;
            return this;
        }

        /**
         * Sets the snapshot cards should report metrics to.
         *
         * @param snapshot to send metrics to. may be {@code null}
         */
        public Preparation withSnapshot(ReportableSnapshot snapshot) {
            this.snapshot = snapshot;
            return this;
        }

        /**
         * Only published items advance the position, so positions stay consecutive over what is
         * actually shown. Example: three thumbnails where the second is not published report 1, 2
         * and 2.
         */
        public void incrementPosition(boolean incrementPosition) {
            if (incrementPosition) {
                position++;
            }
        }

        /**
         * Ends the preparation of the {@link ViewHelper} for use.
         *
         * @throws NullPointerException if no template has been supplied.
         */
        public ViewHelper prepare() {
            // Fails fast here rather than later inside a setup method that dereferences the
            // template.
            Objects.requireNonNull(template, "prepare() called without Template");
            return ViewHelper.this;
        }

        /**
         * All non-static states must be reset in this method.
         */
        void reset() {
            // Any new field added to this class must also be cleared here, or it leaks from one
            // card into the next.
            this.template = null;
            this.imageLoader = null;
            // After any reset, the two providers and the executor return to the defaults declared
            // on the fields. Callers can replace them through the with... methods after
            // withTemplate.
            this.textColorProvider = DefaultTextColorProvider.INSTANCE;
            this.subTextColorProvider = DefaultTextColorProvider.INSTANCE;
            this.actionExecutor = DefaultActionExecutor.INSTANCE;
            // An empty title rather than null, so accessibility text built from it never sees null
            // after a reset.
            this.cardTitle = "";
            // Positions are 1-based for each preparation, so the first published thumbnail reports
            // position 1. Before the first withTemplate the field still holds 0, as do itemCount
            // and a null cardTitle.
            this.position = 1;
            this.itemCount = 1;
            this.snapshot = null;
        }

        private String getHeaderCompat() {
            if (template == null) {
                return null;
            } else if (template instanceof HeaderDisplay) {
                // For header-display templates the title is the first header line. A null item,
                // null list or empty list all give null rather than falling back to getHeader.
                TextItem headerItem = ((HeaderDisplay) template).getHeaderLines();
                if (headerItem == null) {
                    return null;
                }

                List<String> lines = headerItem.lines();
                if (lines == null || lines.isEmpty()) {
                    return null;
                } else {
                    return lines.get(0);
                }
            }
            // Templates without HeaderDisplay use their plain header.
            return template.getHeader();
        }
    }

    /**
     * Convenience method for loading image sizes from a resources file that indicates which
     * device resolutions specific ImageSize types should use.
     *
     * @param context Any context from which the Resources to use can be retrieved
     * @param small Array with all resolutions that should use {@code SizeType.SMALL}
     * @param medium Array with all resolutions that should use {@code SizeType.MEDIUM}
     * @param large Array with all resolutions that should use {@code SizeType.LARGE}
     */
    public static SparseArray<ItemSizes.SizeType> loadImageSizes(
            Context context,
            int small,
            int medium,
            int large) {
        // Fails immediately on a null context instead of on the first resource lookup.
        Objects.requireNonNull(context);
        final Resources resources = context.getResources();
        SparseArray<ItemSizes.SizeType> result = new SparseArray<>();

        // The fill order SMALL, MEDIUM, LARGE decides which type wins when a density is listed in
        // more than one array: the largest listed type wins.
        fill(result, resources, small, ItemSizes.SizeType.SMALL);
        fill(result, resources, medium, ItemSizes.SizeType.MEDIUM);
        fill(result, resources, large, ItemSizes.SizeType.LARGE);
        return result;
    }

    private static <T> void fill(
            SparseArray<T> target,
            Resources resources,
            int resourceId,
            T value) {
        // Resource id 0 is never a valid Android resource, so passing 0 skips that size type.
        if (target == null || resourceId == 0) {
            return;
        }
        int[] densities = resources.getIntArray(resourceId);
        // A resource that yields no array contributes no densities.
        if (densities == null) {
            return;
        }
        // A later fill overwrites an earlier one for the same density. Example: if 320 appears in
        // both the small and the medium arrays, it maps to MEDIUM.
        for (int density : densities) {
            target.put(density, value);
        }
    }

    /**
     * The ImageSize refers to the preferred size of the image to show in the thumbnail item.
     * Each {@link ItemSizes.SizeType} has an underlying ImageSize.
     */
    public enum ImageSize {

        /**
         * Never yields a path, so no image is loaded for this size.
         */
        NONE() {
            @Override
            public String getPath(ImageItem image) {
                return null;
            }
        },

        SMALL() {
            @Override
            public String getPath(ImageItem image) {
                // Prefers the explicit path and falls back to the image's location only when no
                // path is set. A null image gives null.
                if (image == null) {
                    return null;
                }
                String path = image.getSmallImagePath();
                if (path != null) {
                    return path;
                }
                return extractPath(image.getSmallImageLocation());
            }
        },

        MEDIUM() {
            @Override
            public String getPath(ImageItem image) {
                if (image == null) {
                    return null;
                }
                String path = image.getMediumImagePath();
                if (path != null) {
                    return path;
                }
                return extractPath(image.getMediumImageLocation());
            }
        },

        LARGE() {
            @Override
            public String getPath(ImageItem image) {
                if (image == null) {
                    return null;
                }
                String path = image.getLargeImagePath();
                if (path != null) {
                    return path;
                }
                return extractPath(image.getLargeImageLocation());
            }
        },
        BACKGROUND() {
            @Override
            public String getPath(ImageItem image) {
                // Background images have no location fallback; only the direct path is used.
                return image == null ? null : image.getBackgroundImagePath();
            }
        };

        /**
         * A remote path wins over a local one, and the local path is returned only when the remote
         * one is null. A null location gives null.
         */
        private static String extractPath(ImageItem.Location location) {
            if (location != null) {
                if (location.getRemotePath() != null) {
                    return location.getRemotePath();
                }
                return location.getLocalPath();
            }
            return null;
        }

        /**
         * Each size type resolves its own path from the item. A null image always yields null.
         */
        public abstract String getPath(ImageItem image);

    }
}
