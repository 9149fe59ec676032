/*
 * Builds a themed GridLayout row with a top divider, a header, a footer and one cover frame per
 * grid column. It then fills that row from an ImageHeaderFooterTemplate whose id matches the id
 * given to the constructor. Subclasses choose the template id, the theme and the image size type.
 * The constructor lays out the covers only once. onBindView prepares the shared ViewHelper with
 * the template and providers before it sets up the divider, title, footer, template action and
 * thumbnails. onViewRecycled resets that helper.
 */
package com.amazon.firecard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.amazon.firecard.template.ImageHeaderFooterTemplate;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * Abstract base {@link ViewBuilder} class for "Slimline" {@link View}s
 */
abstract class SlimlineViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(SlimlineViewBuilder.class);

    private final GridLayout root;
    private final View divider;
    private final TextView header;
    private final TextView footer;
    /**
     * Holds the covers in the order they appear among root's children; its length equals the
     * grid's column count.
     */
    private final CoverHolderFrame[] covers;

    private final int templateId;
    private final ItemSizes.SizeType imageSizeType;
    /**
     * Carries the per-bind state that onBindView prepares and that onViewRecycled resets.
     */
    private final ViewHelper helper = new ViewHelper(TAG);

    /**
     * Constructor
     * @param parent Parent {@link android.view.ViewGroup} of this {@link View}
     * @param templateId ID of the {@link com.amazon.firecard.template.Template} this {@link View} binds
     * @param themeId Resource ID of this {@link View}'s theme
     * @param imageSizeType Size type of the images this {@link View} should download
     */
    SlimlineViewBuilder(ViewGroup parent, int templateId, int themeId, ItemSizes.SizeType imageSizeType) {
        this.templateId = templateId;
        this.imageSizeType = imageSizeType;

        // Apply style theme to this {@link View}'s root view
        Context context = new ContextThemeWrapper(parent.getContext(), themeId);
        // Because the inflater comes from the themed context, every layout it inflates resolves
        // its attributes against themeId.
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate root view
        root = inflateRoot(parent, context, inflater);

        // Get the top divider
        divider = root.findViewById(R.id.top_divider);

        // Get the text views
        this.header = root.findViewById(R.id.header);
        this.footer = root.findViewById(R.id.footer);

        // Inflate the image item holders from the grid columns configured for this view
        int columns = root.getColumnCount();
        LinkedList<CoverHolderFrame> coverList = new LinkedList<>();
        int margin = context.getResources().getDimensionPixelSize(R.dimen.slim_card_spacing);

        // Inflate column count number of frames
        for (int i = 0; i < columns; ++i) {
            // Inflated with attachToRoot false, so the cover gets root's layout params but is
            // added by hand at a chosen index below.
            CoverHolderFrame cover = (CoverHolderFrame) inflater.inflate(R.layout.slimline_item_layout, root, false);
            ViewGroup.LayoutParams lp = cover.getLayoutParams();
            // Every cover except the first one inflated gets an end margin of slim_card_spacing.
            // Later covers are inserted ahead of earlier ones, so the cover that ends up last in
            // the grid is the one without the margin.
            if (i > 0 && lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).setMarginEnd(margin);
            }

            // Each cover is inserted at child index 2 of root, which pushes earlier covers further
            // back. Adding it to the front of the list keeps covers in child order. Example with 3
            // columns: c0, c1 and c2 end up as children [.., .., c2, c1, c0], and covers = {c2,
            // c1, c0}.
            coverList.addFirst(cover);
            root.addView(cover, 2);
        }
        // Store the covers in an array so they're easily accessed
        covers = coverList.toArray(new CoverHolderFrame[columns]);
    }

    private static GridLayout inflateRoot(ViewGroup parent, Context context, LayoutInflater inflater) {
        // Inflating against the parent without attaching gives root layout params of the parent's
        // type, which the margin check below depends on.
        GridLayout root = (GridLayout) inflater.inflate(R.layout.slimline_layout, parent, false);
        ViewGroup.LayoutParams rootLP = root.getLayoutParams();
        if (rootLP instanceof ViewGroup.MarginLayoutParams) {
            // Reads the start and end margins from the theme; a missing attribute yields 0. The
            // TypedArray is recycled after both reads.
            TypedArray themeResult = context.obtainStyledAttributes(
                    new int[]{ R.attr.slimlineMarginStart, R.attr.slimlineMarginEnd });
            ((ViewGroup.MarginLayoutParams) rootLP).setMarginStart(themeResult.getDimensionPixelSize(0, 0));
            ((ViewGroup.MarginLayoutParams) rootLP).setMarginEnd(themeResult.getDimensionPixelSize(1, 0));
            themeResult.recycle();
        }
        return root;
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(Template template, ImageLoader imageLoader,
                           TextColorProvider textColorProvider, TextColorProvider subTextColorProvider, ActionExecutor actionExecutor,
                           DownloadDataProvider downloadDataProvider, ActivityBadgeCountProvider activityBadgeCountProvider,
                           String pfm, boolean accountLinkingState, String placeholderId,
                           boolean talkbackEnabled, ReportableSnapshot snapshot)  {

        // A template of another class or with another id goes to warnOrDie, and nothing is bound.
        if (!(template instanceof ImageHeaderFooterTemplate) || template.getTemplateId() != templateId) {
            RuntimeUtils.warnOrDie(TAG, "Can only bind a descriptive template " + templateId);
            return;
        }

        ImageHeaderFooterTemplate descriptiveTemplate = (ImageHeaderFooterTemplate) template;

        // Get the title
        String title = "";
        // The first header line becomes the title. With no header, null lines or an empty list,
        // the title stays "".
        TextItem textItem = descriptiveTemplate.getHeaderLines();
        if (textItem != null && textItem.lines() != null && textItem.lines().size() > 0) {
            title = textItem.lines().get(0);
        }

        // Prepare the view
        helper.withTemplate(descriptiveTemplate)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withSnapshot(snapshot)
                .withAccessibilityInfo(
                        title, Math.min(covers.length, descriptiveTemplate.getItemCount()), talkbackEnabled)
                .prepare();

        // Set up the view elements
        helper.setUpTopDivider(divider);
        helper.setUpTitle(header, title);
        helper.setUpFooter(footer, descriptiveTemplate.getFooter());
        helper.setUpTemplateAction(root);

        List<? extends ImageItem> items = descriptiveTemplate.getImages();
        // Loop through all item containers
        for (int i = 0; i < covers.length; i++) {
            CoverHolderFrame cover = covers[i];
            // Clears the previous drawable first, so a reused view does not show an earlier bind's
            // thumbnail while the new image loads.
            cover.getSmallCoverStateContainer().getCoverImageView().setImageDrawable(null);
            // Covers beyond the item count are hidden. Example: with 3 covers and 2 items, covers
            // 0 and 1 show items 0 and 1, and cover 2 is set to GONE.
            if (i < items.size()) {
                helper.setUpThumbnailImage(cover, items.get(i), imageSizeType, downloadDataProvider,
                        activityBadgeCountProvider, pfm, placeholderId);
            } else {
                cover.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void setUpItem(int position, ImageItem image, DownloadDataProvider downloadDataProvider,
                             ActivityBadgeCountProvider activityBadgeCountProvider, String pfm,
                             String placeholderId, ReportableSnapshot snapshot) {
        // Unused
    }

    @Override
    protected void onViewRecycled() {
        // Resets the helper that onBindView prepared, before this view can be bound to another
        // template.
        helper.reset();
    }
}
