/*
 * Builds and binds the Template41 card: one large detail item with primary and secondary text, up
 * to four SMALL thumbnails after it, and a footer. The constructor looks up five image slots by
 * position, leaving missing ones null in place, and counts the ones it finds. onBindView
 * configures the ViewHelper and sets the divider. It then binds the images through
 * amortizeBinding, with setUpItem handling each cell, and finally sets the footer and the template
 * action.
 */
package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template41;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

final class Template41ViewBuilder extends ViewBuilder {
    // Constants for view initialization.
    private static final String TAG = FireLog.getTag(Template41ViewBuilder.class);
    private final TextView primaryText;
    private final TextView secondaryText;
    private final TextView footer;

    private final View root;
    private final View divider;
    private final int[] imageResourceIds = new int[] {
            R.id.d15_image_1, R.id.d15_image_2, R.id.d15_image_3, R.id.d15_image_4, R.id.d15_image_5
    };
    private final ViewHelper helper = new ViewHelper(TAG);
    /**
     * Not packed: index i always matches imageResourceIds[i], so a missing slot leaves a null hole
     * and cellNumber matches display position.
     */
    private final CoverHolderFrame[] coverHolders;

    /**
     * Count of non-null slots. For example, if d15_image_5 is absent it is 4, and the
     * accessibility count becomes the smaller of 4 and the template's item count.
     */
    private int itemViewCount;

    public Template41ViewBuilder(ViewGroup container) {
        coverHolders = new CoverHolderFrame[imageResourceIds.length];
        this.root = LayoutInflater.from(container.getContext())
                .inflate(R.layout.template_41, container, false);
        this.divider = root.findViewById(R.id.top_divider);
        // These text views serve only the cell 0 detail card; no other cell has text views.
        this.primaryText = (TextView) root.findViewById(R.id.d15_primary_text);
        this.secondaryText = (TextView) root.findViewById(R.id.d15_secondary_text);
        this.footer = (TextView) root.findViewById(R.id.d15_footer);

        for (int i = 0; i < imageResourceIds.length; i++) {
            coverHolders[i] = (CoverHolderFrame) root.findViewById(imageResourceIds[i]);
            itemViewCount = (coverHolders[i] == null ? itemViewCount : itemViewCount + 1);
        }
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(Template template, ImageLoader thumbnailLoader, TextColorProvider textColorProvider,
                           TextColorProvider subTextColorProvider, ActionExecutor actionExecutor,
                           DownloadDataProvider downloadDataProvider, ActivityBadgeCountProvider activityBadgeCountProvider,
                           String requestUUID, boolean amortize, String metricsMarketplace,
                           boolean accessibilityEnabled, ReportableSnapshot snapshot) {
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        // A template of any other subtype throws ClassCastException at this cast.
        Template41 template41 = (Template41) template;

        helper
                .withTemplate(template41)
                .withImageLoader(thumbnailLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo("",
                        Math.min(itemViewCount, template41.getItemCount()), accessibilityEnabled)
                .withSnapshot(snapshot)
                .prepare();
        helper.setUpTopDivider(divider);
        // Images are bound before the footer is set, and the amortize flag is passed through to
        // the base binding.
        amortizeBinding(root, coverHolders, template41.getImages().iterator(), downloadDataProvider,
                activityBadgeCountProvider, requestUUID, amortize, metricsMarketplace, snapshot);
        helper.setUpFooter(footer, template41.getFooter());
        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(int cellNumber, ImageItem image, DownloadDataProvider downloadDataProvider,
                             ActivityBadgeCountProvider activityBadgeCountProvider, String requestUUID,
                             String metricsMarketplace, ReportableSnapshot snapshot) {
        // Set up larger items as detail cards.
        if (cellNumber == 0) {
            // Image 0 must be a DescriptiveImageItem or the cast throws, and null is passed
            // because there is no tertiary text view. For a five-image template, cell 0 becomes
            // one LARGE detail card and cells 1–4 become SMALL thumbnails.
            helper.setUpDescriptiveImageItem(coverHolders[cellNumber], primaryText, secondaryText,
                    null, (DescriptiveImageItem) image, ItemSizes.SizeType.LARGE, downloadDataProvider,
                    activityBadgeCountProvider, requestUUID, metricsMarketplace);
        } else {
            // Next items will be smaller thumbnails.
            helper.setUpThumbnailImage(coverHolders[cellNumber], image, ItemSizes.SizeType.SMALL,
                    downloadDataProvider, activityBadgeCountProvider, requestUUID, metricsMarketplace);
        }
    }

    @Override
    protected void onViewRecycled() {
        // onBindView reconfigures the helper on each bind; this clears it when the view is
        // recycled.
        helper.reset();
    }

}
