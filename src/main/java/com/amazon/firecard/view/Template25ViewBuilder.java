/*
 * Renders a Template25 as one large cover with up to three text lines, a header, a footer, and an
 * icon badge plus a numeric badge chosen from the item's tags. onBindView prepares the shared
 * ViewHelper, sets the divider, header and footer, and binds the main item through
 * setUpDescriptiveImageItem. It then scans the tags for the first TextItem and the first ImageItem
 * and binds them to the two badges. setUpItem is empty here, as this layout has no indexed items.
 */
package com.amazon.firecard.view;

import amazon.fluid.widget.SmallCoverStateContainer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template25;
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

final class Template25ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template25ViewBuilder.class);

    private final View root;
    private final View divider;
    private final TextView header;
    private final CoverHolderFrame image;
    private final TextView primaryText;
    private final TextView secondaryText;
    private final TextView tertiaryText;
    private final TextView footer;
    /**
     * Receives the first ImageItem among the tags, at BADGE size.
     */
    private final SmallCoverStateContainer iconBadge;
    /**
     * Receives the first TextItem among the tags.
     */
    private final TextView numericBadge;

    private final ViewHelper helper = new ViewHelper(TAG);

    public Template25ViewBuilder(ViewGroup container) {
        root = LayoutInflater.from(container.getContext()).inflate(R.layout.template_25, container, false);
        divider = root.findViewById(R.id.top_divider);
        header = root.findViewById(R.id.header);
        image = root.findViewById(R.id.e3_image);
        primaryText = root.findViewById(R.id.e3_primary_text);
        secondaryText = root.findViewById(R.id.e3_secondary_text);
        tertiaryText = root.findViewById(R.id.e3_tertiary_text);
        footer = root.findViewById(R.id.e3_footer);
        iconBadge = root.findViewById(R.id.e3_icon_badge);
        numericBadge = root.findViewById(R.id.e3_numeric_badge);
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(Template template,
                           final ImageLoader imageLoader,
                           final TextColorProvider textColorProvider,
                           final TextColorProvider subTextColorProvider,
                           final ActionExecutor actionExecutor,
                           final DownloadDataProvider downloadDataProvider,
                           final ActivityBadgeCountProvider activityBadgeCountProvider,
                           String preferredMarketplace,
                           boolean shouldRenderImages,
                           String placeholderId,
                           boolean isScreenReaderEnabled,
                           ReportableSnapshot snapshot) {
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        final Template25 template25 = (Template25) template;
        helper.withTemplate(template25)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withSnapshot(snapshot)
                .prepare();

        helper.setUpTopDivider(divider);
        helper.setUpTitle(header, template25.getHeader());
        helper.setUpFooter(footer, template25.getFooter());
        // The main item comes from the template's item rather than through setUpItem, and is
        // requested at LARGE size.
        helper.setUpDescriptiveImageItem(image, primaryText, secondaryText, tertiaryText,
            template25.getItem().getMainItem(), ItemSizes.SizeType.LARGE, downloadDataProvider,
            activityBadgeCountProvider, preferredMarketplace, placeholderId);

        // Both stay null when no tag of that type exists, and null is then passed to the badge
        // setup calls.
        ImageItem iconItem = null;
        TextItem textItem = null;
        // Keeps the first TextItem and the first ImageItem in tag order and ignores later ones;
        // for tags [image A, text B, image C] the loop takes A, then B, and stops before C.
        for (Item tag : template25.getItem().getTags()) {
            if (textItem == null && tag instanceof TextItem) {
                textItem = (TextItem) tag;
            } else if (iconItem == null && tag instanceof ImageItem) {
                iconItem = (ImageItem) tag;
            }

            // Stops scanning once both badges have an item.
            if (textItem != null && iconItem != null) {
                break;
            }
        }
        // The icon is requested at BADGE size, unlike the LARGE main cover.
        helper.setUpThumbnailImage(iconBadge, iconItem, ItemSizes.SizeType.BADGE, downloadDataProvider,
                activityBadgeCountProvider, preferredMarketplace, placeholderId);
        // The text tag fills the numeric badge through setTextActionItem.
        helper.setTextActionItem(numericBadge, textItem);
        helper.setUpTemplateAction(root);
    }

    @Override
    protected void onViewRecycled() {
        // Resets the helper so the next bind starts from a fresh prepare.
        helper.reset();
    }

    /**
     * Empty: every view is bound directly in onBindView.
     */
    @Override
    protected void setUpItem(int index, ImageItem item,
                             DownloadDataProvider downloadDataProvider,
                             ActivityBadgeCountProvider activityBadgeCountProvider,
                             String preferredMarketplace,
                             String placeholderId,
                             ReportableSnapshot snapshot) {
    }
}
