/*
 * Builds and binds a single-item Template20 card view: a header, a circular image, primary and
 * secondary text and a divider. onBindView configures the shared ViewHelper without accessibility
 * info and binds the header. It then binds only the first image through setUpCircle, which loads
 * the thumbnail, sets the content description, click action and metric slot, and reports whether
 * anything was bound. The texts are filled from that item or cleared, and the divider's visibility
 * then follows the secondary text. setUpItem stays empty because no per-index binding is used.
 */
package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template20;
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
 * FireCardView builder for Template 20 card layouts.
 */
final class Template20ViewBuilder extends ViewBuilder {

    /**
     * Log tag
     */
    private static final String TAG = FireLog.getTag(Template20ViewBuilder.class);

    /**
     * Helper to assist prepares view for binding and perform actual binding.
     */
    private final ViewHelper helper = new ViewHelper(TAG);

    /**
     * Root of the view.
     */
    private final View root;

    /**
     * Header of the view.
     */
    private final TextView header;

    /**
     * Crop Circle
     */
    private final CropCircle cropCircle;

    /**
     * Primary text view.
     */
    private final TextView primaryTextView;

    /**
     * Secondary text view.
     */
    private final TextView secondaryTextView;

    /**
     * Divider, shown together with the secondary text.
     */
    private final View divider;

    /**
     * Initializes Template20ViewBuilder.
     *
     * @param container Parent view group
     */
    public Template20ViewBuilder(final ViewGroup container) {
        // initialise root
        root = LayoutInflater.from(container.getContext())
            .inflate(R.layout.template_20, container, false);

        // find views
        header = root.findViewById(R.id.header);
        cropCircle = root.findViewById(R.id.e1_crop_circle);
        primaryTextView = root.findViewById(R.id.e1_primary_text);
        divider = root.findViewById(R.id.e1_divider);
        secondaryTextView = root.findViewById(R.id.e1_secondary_text);
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(final Template template, final ImageLoader imageLoader,
            final TextColorProvider textColorProvider,
            final TextColorProvider subTextColorProvider, final ActionExecutor actionExecutor,
            final DownloadDataProvider downloadDataProvider,
            final ActivityBadgeCountProvider activityBadgeCountProvider, final String cardId,
            final boolean isNotificationSystemEnabled, final String cardIdDerivativeHash,
            final boolean cardHasExternalTitle,
            final ReportableSnapshot reportableSnapshot) {
        // A null template is reported through warnOrDie and leaves the view unbound; a template of
        // another class fails the cast below with ClassCastException.
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }
        final Template20 template20 = (Template20) template;

        helper
            .withTemplate(template20)
            .withImageLoader(imageLoader)
            .withTextColorProvider(textColorProvider)
            .withSubTextColorProvider(subTextColorProvider)
            .withActionExecutor(actionExecutor)
            .withSnapshot(reportableSnapshot)
            .prepare();

        // The same divider view is also set up as the short divider further down, and its
        // visibility is decided last by setViewsVisible.
        helper.setUpTopDivider(divider);
        helper.setUpTitle(header, template20.getHeader());

        // Only the first image is shown, so the list must be non-null with at least one element; a
        // null element is handled by setUpCircle returning false.
        DescriptiveImageItem item = template20.getImages().get(0);
        boolean itemSet = setUpCircle(cropCircle, item, template20, imageLoader, actionExecutor,
            cardIdDerivativeHash, reportableSnapshot);
        // When the circle could not be bound because the loader or item is missing, both texts are
        // cleared instead of read from the item, which also avoids dereferencing a null item.
        if (itemSet) {
            helper.setText(primaryTextView, item.getPrimaryText());
            helper.setText(secondaryTextView, item.getSecondaryText());
        } else {
            helper.setText(primaryTextView, null);
            helper.setText(secondaryTextView, null);
        }
        helper.setUpShortDivider(divider);
        // Reads the secondary text's visibility after setText has run, so the divider matches the
        // text just bound; reading it before the setText calls would reflect the previously bound
        // card.
        helper.setViewsVisible(secondaryTextView.getVisibility() == View.VISIBLE, divider);
        helper.setUpSecondaryActions(cropCircle, item);

        helper.setUpTemplateAction(root);
    }

    private static boolean setUpCircle(final CropCircle cropCircle,
            final DescriptiveImageItem item,
            final Template template, final ImageLoader imageLoader,
            final ActionExecutor actionExecutor, final String cardIdDerivateHash,
            final ReportableSnapshot reportableSnapshot) {
        // The drawable is cleared first, so a recycled circle does not keep the previous card's
        // image whether or not a new one is loaded.
        cropCircle.setDrawable(null);

        // Without a loader or an item, the circle is unbound: it has no description, no click
        // listener and no focus, and false tells the caller to clear the texts.
        if (imageLoader == null || item == null) {
            // Disable and unbind
            cropCircle.setContentDescription(null);
            cropCircle.setOnClickListener(null);
            cropCircle.setFocusable(false);
            return false;
        }

        // make sure we get bitmaps that are of the right size when downloaded.
        final ItemSizes itemSizes = ItemSizes.forTemplate(template.getTemplateId());

        // The target and maximum sizes all come from the LARGE size of this template's ItemSizes
        // and the circle's context. They are passed to loadThumbnail together with the item's
        // LARGE image path and the hash.
        int imageWidth = itemSizes.targetWidthForSize(cropCircle.getContext(), ItemSizes.SizeType.LARGE);
        int imageHeight = itemSizes.targetHeightForSize(cropCircle.getContext(), ItemSizes.SizeType.LARGE);

        final int maxWidth =
            itemSizes.maxWidthForSize(cropCircle.getContext(), ItemSizes.SizeType.LARGE);
        final int maxHeight =
            itemSizes.maxHeightForSize(cropCircle.getContext(), ItemSizes.SizeType.LARGE);

        imageLoader.loadThumbnail(ViewHelper.ImageSize.LARGE.getPath(item), cropCircle, imageWidth,
            imageHeight, maxWidth, maxHeight, cardIdDerivateHash);

        // The accessibility text formats R.string.acc_item with the item's content description and
        // the fixed arguments 1 and 1.
        String contentDescription = cropCircle.getContext().getResources().getString(
            R.string.acc_item, item.getContentDescription(), 1, 1);
        cropCircle.setContentDescription(contentDescription);
        ActionExecutor.bindClickListener(cropCircle, actionExecutor, item.getPrimaryAction(), template,
            item);
        MetricReportingInfo metricReportingInfo = item.getMetricReportingInfo();

        // A slot is reported only when both a snapshot and the item's metric info are present.
        if (reportableSnapshot != null && metricReportingInfo != null) {
            reportableSnapshot.reportSlot(cropCircle, metricReportingInfo);
        }
        // The circle becomes focusable only on this path, matching the true return value.
        cropCircle.setFocusable(true);
        return true;
    }

    @Override
    protected void onViewRecycled() {
        // Resets the shared helper when the view is recycled, before it is bound to another
        // template.
        helper.reset();
    }

    /**
     * Empty because onBindView binds its one item directly through setUpCircle and never relies on
     * per-index binding.
     */
    @Override
    protected void setUpItem(final int index, final ImageItem item,
            final DownloadDataProvider downloadDataProviderIgnored,
            final ActivityBadgeCountProvider activityBadgeCountProvider, final String cardId,
            final String cardIdDerivativeHash, final ReportableSnapshot reportableSnapshot) {
        // do nothing.
    }
}
