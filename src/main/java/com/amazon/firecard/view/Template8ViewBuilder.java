/*
 * Builds and binds a fixed card of four image slots, two caption text views and three overlays,
 * all looked up once by id when the layout is inflated. onBindView prepares the shared ViewHelper
 * with the collaborators for this bind, sets up the divider and header, and passes the template's
 * image iterator and the slot array to the base class's amortizeBinding. setUpItem is the per-slot
 * hook that fills or hides one position, and the footer and card-wide action are set last.
 * onViewRecycled resets the helper before the holder is reused.
 */
package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template8;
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
 * ViewBuilder for Template 8.
 */
final class Template8ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template8ViewBuilder.class);
    /**
     * The three id arrays share one item position index: positions 0 and 1 have a caption,
     * positions 0 to 2 have an overlay, and position 3 has only an image.
     */
    private final int[] imageResourceIds = {R.id.image_d_2_a_1, R.id.image_d_2_b_1, R.id.image_d_2_a_2, R.id.image_d_2_b_2};
    private final int[] textResourceIds = {R.id.text_d_2_a, R.id.text_d_2_b};
    private final int[] overlayResourceIds = {R.id.overlay_d_2_a_1, R.id.overlay_d_2_b_1, R.id.overlay_d_2_a_2};
    private final CoverHolderFrame[] imageViews = new CoverHolderFrame[imageResourceIds.length];
    private final TextView[] textViews = new TextView[textResourceIds.length];
    private final View[] overlays = new View[overlayResourceIds.length];
    private final View root;
    private final View divider;
    private final TextView header;
    private final TextView footer;
    private final ViewHelper helper;
    /**
     * Counts the image slots actually found in the inflated layout, so the accessibility item
     * count never exceeds what is on screen.
     */
    private int itemViewCount;

    Template8ViewBuilder(final ViewGroup parent) {
        helper = new ViewHelper(TAG);
        root = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_8, parent, false);
        divider = root.findViewById(R.id.top_divider);
        header = root.findViewById(R.id.header);
        footer = root.findViewById(R.id.footer);

        for (int i = 0; i < imageResourceIds.length; i++) {
            imageViews[i] = root.findViewById(imageResourceIds[i]);
            // The count rises only when findViewById returns a view, so a layout that lacks one
            // slot gives 3 rather than 4.
            itemViewCount = imageViews[i] != null ? ++itemViewCount : itemViewCount;
            // Captions and overlays are looked up in the same loop, and these bounds keep the
            // shorter arrays from being indexed at positions 2 and 3.
            if (i < textResourceIds.length) {
                textViews[i] = root.findViewById(textResourceIds[i]);
            }
            if (i < overlayResourceIds.length) {
                overlays[i] = root.findViewById(overlayResourceIds[i]);
            }
        }
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(final Template t,
                           final ImageLoader imageLoader,
                           final TextColorProvider textColorProvider,
                           final TextColorProvider subTextColorProvider,
                           final ActionExecutor executor,
                           final DownloadDataProvider downloadDataProvider,
                           final ActivityBadgeCountProvider activityBadgeCountProvider,
                           final String titleTypeface,
                           final boolean blurScreenOnLaunchAction,
                           final String colorTheme,
                           final boolean isAccessibilityEnabled,
                           final ReportableSnapshot reportableSnapshot) {
        // A null template goes to warnOrDie and returns before any view is touched, so the
        // previous binding stays visible.
        if (t == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }
        // Any template type other than Template8 fails here with a ClassCastException.
        Template8 template = (Template8) t;
        // The chain ends in prepare(), which runs before every setUp call below. The accessibility
        // count is the smaller of the slots found and the template's items: 4 slots and 2 items
        // gives 2.
        helper.withTemplate(template)
              .withImageLoader(imageLoader)
              .withTextColorProvider(textColorProvider)
              .withSubTextColorProvider(subTextColorProvider)
              .withActionExecutor(executor)
              .withAccessibilityInfo(template.getHeader(), Math.min(itemViewCount, template.getItemCount()), isAccessibilityEnabled)
              .withSnapshot(reportableSnapshot)
              .prepare();

        helper.setUpTopDivider(divider);
        helper.setUpTitle(header, template.getHeader());
        // The blur flag is used only here, so it reaches the items solely through amortizeBinding.
        amortizeBinding(root,
                        imageViews,
                        template.getImages().iterator(),
                        downloadDataProvider,
                        activityBadgeCountProvider,
                        titleTypeface,
                        blurScreenOnLaunchAction,
                        colorTheme,
                        reportableSnapshot);
        helper.setUpFooter(footer, template.getFooter());
        // The card-wide action is attached to the root after every item has been set up.
        helper.setUpTemplateAction(root);
    }

    /**
     * A null item hides its image and, at positions 0 and 1, its caption. A non-null item at
     * positions 0 and 1 is bound with its caption, and at positions 2 and 3 as a thumbnail only,
     * both at LARGE size.
     */
    protected void setUpItem(int itemPosition,
                             ImageItem item,
                             DownloadDataProvider downloadDataProvider,
                             ActivityBadgeCountProvider activityBadgeCountProvider,
                             String titleTypeface,
                             String colorTheme,
                             ReportableSnapshot reportableSnapshot) {
        if (item == null) {
            helper.setViewsVisible(false, imageViews[itemPosition]);
            if (itemPosition < textResourceIds.length) {
                helper.setViewsVisible(false, textViews[itemPosition]);
            }
        } else {
            if (itemPosition < textResourceIds.length) {
                // The cast means items at positions 0 and 1 must be DescriptiveImageItem, or a
                // ClassCastException is thrown.
                helper.setUpDescriptiveImageItem(imageViews[itemPosition],
                                                 textViews[itemPosition],
                                                 null,
                                                 null,
                                                 (DescriptiveImageItem) item,
                                                 ItemSizes.SizeType.LARGE,
                                                 downloadDataProvider,
                                                 activityBadgeCountProvider,
                                                 titleTypeface,
                                                 colorTheme);
            } else {
                helper.setUpThumbnailImage(imageViews[itemPosition],
                                           item,
                                           ItemSizes.SizeType.LARGE,
                                           downloadDataProvider,
                                           activityBadgeCountProvider,
                                           titleTypeface,
                                           colorTheme);
            }
        }
        // The overlay follows the item: it is shown only when the item is non-null, and position 3
        // has none.
        if (itemPosition < overlayResourceIds.length) {
            helper.setViewsVisible(item != null, overlays[itemPosition]);
        }
    }

    protected void onViewRecycled() {
        helper.reset();
    }
}
