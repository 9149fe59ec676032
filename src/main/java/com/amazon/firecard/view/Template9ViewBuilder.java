/*
 * Inflates the template_9 layout once and binds a Template9 into it. The layout has a large hero
 * cover with primary text, a top row and a bottom row of six small covers each, a text block per
 * row, and overlays on some covers. The constructor finds every cover, overlay and text view and
 * records where each row starts. onBindView prepares the shared ViewHelper, sets the header and
 * footer, hides both row texts and passes the cover holders and the image iterator to
 * amortizeBinding; setUpItem binds one slot by its index.
 */
package com.amazon.firecard.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template9;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

/**
 * {@link ViewBuilder} for {@link Template9} instances.
 */
final class Template9ViewBuilder extends ViewBuilder {

    private static final String TAG = FireLog.getTag(Template9ViewBuilder.class);

    /**
     * Cover ids in slot order: index 0 is the hero, 1 to 6 the top row, 7 to 12 the bottom row;
     * coverHolders, overlays and OVERLAY_IDS all share these indices.
     */
    private static final int[] IMAGE_RESOURCE_IDS = {
        //hero cover
        R.id.d2c_image_1,

        //top row
        R.id.c5_top_image_1,
        R.id.c5_top_image_2,
        R.id.c5_top_image_3,
        R.id.c5_top_image_4,
        R.id.c5_top_image_5,
        R.id.c5_top_image_6,

        //bottom row
        R.id.c5_bottom_image_1,
        R.id.c5_bottom_image_2,
        R.id.c5_bottom_image_3,
        R.id.c5_bottom_image_4,
        R.id.c5_bottom_image_5,
        R.id.c5_bottom_image_6
    };

    /**
     * Parallel to IMAGE_RESOURCE_IDS, so both arrays must keep the same length and order. A -1
     * entry marks a slot with no overlay; findViewById with -1 (View.NO_ID) returns null, so those
     * overlays entries stay null. Only the first, third and fifth top covers and the second,
     * fourth and sixth bottom covers have overlays.
     */
    private static final int[] OVERLAY_IDS = {
        -1,
        R.id.c5_top_overlay_1,
        -1,
        R.id.c5_top_overlay_3,
        -1,
        R.id.c5_top_overlay_5,
        -1,
        -1,
        R.id.c5_bottom_overlay_2,
        -1,
        R.id.c5_bottom_overlay_4,
        -1,
        R.id.c5_bottom_overlay_6
    };

    private final ViewHelper helper = new ViewHelper(TAG);

    //header
    private final View root;
    private final View divider;
    private final TextView header;

    //images
    private final CoverHolderFrame[] coverHolders;
    private final View[] overlays;
    /**
     * Positions of the first top and bottom covers, found by id in the constructor; with the
     * current array order they are 1 and 7. setUpItem uses them to decide when a row's text is
     * shown.
     */
    private int firstTopItemIndex;
    private int firstBottomItemIndex;

    //hero cover
    private final TextView primaryTextView;

    //top/bottom text
    private final View subTemplateC5Top;
    private final View subTemplateC5Bottom;

    //footer
    private final TextView footer;

    /**
     * Counts the cover ids the inflated layout actually contains; a layout missing some covers
     * gives a smaller count, which caps the item count reported for accessibility.
     */
    private int itemViewCount; //number of item views found in the layout

    /**
     * Instantiates a template view from R.layout.template_9
     */
    public Template9ViewBuilder(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        root = inflater.inflate(R.layout.template_9, parent, false);

        divider = root.findViewById(R.id.top_divider);
        header = root.findViewById(R.id.header);
        footer = root.findViewById(R.id.footer);

        coverHolders = new CoverHolderFrame[IMAGE_RESOURCE_IDS.length];
        overlays = new View[IMAGE_RESOURCE_IDS.length];

        // Both id arrays are walked by the same index, so a cover absent from the layout leaves a
        // null holder in its slot without shifting the slots after it.
        for (int ix = 0; ix < IMAGE_RESOURCE_IDS.length; ix++) {
            //Retrieve views and count
            coverHolders[ix] = root.findViewById(IMAGE_RESOURCE_IDS[ix]);
            itemViewCount = coverHolders[ix] != null ? itemViewCount + 1 : itemViewCount;

            //Retrieve overlay and remember the index of the first cover in each row.
            overlays[ix] = root.findViewById(OVERLAY_IDS[ix]);

            if (IMAGE_RESOURCE_IDS[ix] == R.id.c5_top_image_1) {
                firstTopItemIndex = ix;
            } else if (IMAGE_RESOURCE_IDS[ix] == R.id.c5_bottom_image_1) {
                firstBottomItemIndex = ix;
            }
        }

        primaryTextView = root.findViewById(R.id.d2c_primary_text);

        subTemplateC5Top = root.findViewById(R.id.sub_template_c_5_top);
        subTemplateC5Bottom = root.findViewById(R.id.sub_template_c_5_bottom);
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(Template template,
                           ImageLoader imageLoader,
                           TextColorProvider primaryTextColorProvider,
                           TextColorProvider secondaryTextColorProvider,
                           ActionExecutor actionExecutor,
                           DownloadDataProvider downloadDataProvider,
                           ActivityBadgeCountProvider activityBadgeCountProvider,
                           String cardImpressionId,
                           boolean isTemplateSizeMonitoringEnabled,
                           String contentDescription,
                           boolean areAllImpressionsPublished,
                           ReportableSnapshot metricsSnapshot) {
        // With a null template nothing is bound; if warnOrDie returns, the method exits before
        // touching any view.
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }
        // Any other Template subtype throws ClassCastException here.
        Template9 c5Template = (Template9) template;

        // The helper must be prepared before any setUp call below uses it. The accessibility item
        // count is the smaller of the layout's cover count and the template's item count: 13
        // covers and 5 items report 5, while 20 items report 13.
        helper.withTemplate(c5Template)
            .withImageLoader(imageLoader)
            .withTextColorProvider(primaryTextColorProvider)
            .withSubTextColorProvider(secondaryTextColorProvider)
            .withActionExecutor(actionExecutor)
            .withAccessibilityInfo(
                c5Template.getHeader(),
                Math.min(itemViewCount, c5Template.getItemCount()),
                areAllImpressionsPublished)
            .withSnapshot(metricsSnapshot)
            .prepare();

        helper.setUpTopDivider(divider);
        helper.setUpTitle(header, c5Template.getHeader());

        // Both row texts start hidden on every bind, and only setUpItem turns one back on when
        // that row's first cover ends up visible; without this, text left visible by an earlier
        // binding of a recycled view could stay shown.
        helper.setViewsVisible(false, subTemplateC5Top, subTemplateC5Bottom);

        // amortizeBinding receives every holder slot, including nulls for covers the layout lacks,
        // which setUpItem skips for every slot but the hero.
        amortizeBinding(root,
                        coverHolders,
                        c5Template.getImages().iterator(),
                        downloadDataProvider,
                        activityBadgeCountProvider,
                        cardImpressionId,
                        isTemplateSizeMonitoringEnabled,
                        contentDescription,
                        metricsSnapshot);
        helper.setUpFooter(footer, c5Template.getFooter());
        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(final int index, ImageItem image,
                             DownloadDataProvider downloadDataProvider,
                             ActivityBadgeCountProvider activityBadgeCountProvider,
                             String cardImpressionId,
                             String contentDescription,
                             ReportableSnapshot metricsSnapshot) {

        // Slot 0 is the hero. Its image must be a DescriptiveImageItem or the cast throws, and it
        // is bound at LARGE size together with primaryTextView. This branch relies on the layout
        // containing the hero cover.
        if (index == 0) {
            DescriptiveImageItem diImage = (DescriptiveImageItem) image;
            helper.setUpDescriptiveImageItem(coverHolders[index],
                                             primaryTextView,
                                             null,
                                             null,
                                             diImage,
                                             ItemSizes.SizeType.LARGE,
                                             downloadDataProvider,
                                             activityBadgeCountProvider,
                                             cardImpressionId,
                                             contentDescription);
        } else if (coverHolders[index] == null){
            return;
        } else {
            helper.setUpThumbnailImage(coverHolders[index],
                                       image,
                                       ItemSizes.SizeType.SMALL,
                                       downloadDataProvider,
                                       activityBadgeCountProvider,
                                       cardImpressionId,
                                       contentDescription);
            // A null image hides this slot's overlay; slots without an overlay pass a null view
            // here.
            helper.setViewsVisible(image != null, overlays[index]);
            //show a row's text only when the first cover of that row is visible
            if (index == firstTopItemIndex) {
                // Reads the visibility that setUpThumbnailImage set just above, so this check must
                // stay after that call. If the top row's first cover ends up hidden, the whole top
                // text block stays hidden.
                helper.setViewsVisible(coverHolders[index].getVisibility()
                                       == View.VISIBLE,
                                       subTemplateC5Top);

            } else if (index == firstBottomItemIndex) {
                helper.setViewsVisible(coverHolders[index].getVisibility()
                                       == View.VISIBLE,
                                       subTemplateC5Bottom);
            }
        }
    }

    @Override
    protected void onViewRecycled() {
        // Resets the shared helper when the view is recycled, before it is bound to another
        // template.
        helper.reset();
    }
}
