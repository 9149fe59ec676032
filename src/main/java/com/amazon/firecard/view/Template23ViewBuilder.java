/*
 * Inflates the template_23 layout, with one descriptive main cover and six thumbnail covers, and
 * fills it from a Template23. The constructor resolves the seven cover views into coverHolders,
 * whose indexes match the index passed to setUpItem, and counts how many the layout actually
 * contains. onBindView prepares the shared ViewHelper, including accessibility info based on that
 * count, and sets the divider and header. It then hands coverHolders and the template's image
 * iterator to the inherited amortizeBinding, and finally sets the footer and the card action.
 * setUpItem binds index 0 as the descriptive item and every other index as a thumbnail sized from
 * IMAGE_SIZES.
 */
package com.amazon.firecard.view;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template23;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

final class Template23ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template23ViewBuilder.class);
    /**
     * Size overrides for thumbnail indexes: 3 and 6 are LARGE, and every other index falls back to
     * SMALL in setUpItem, so index 2 gives SMALL and index 6 gives LARGE. Index 0 never reads this
     * map.
     */
    private static final SparseArray<ItemSizes.SizeType> IMAGE_SIZES =
            new SparseArray<ItemSizes.SizeType>() {{
                append(3, ItemSizes.SizeType.LARGE);
                append(6, ItemSizes.SizeType.LARGE);
            }};

    private final View root;
    private final View dividerE4B;
    private final TextView header;
    private final TextView primaryText;
    private final TextView secondaryText;
    private final TextView tertiaryText;
    private final TextView footer;
    /**
     * Order matters: position i here is cover i in setUpItem, so main_item must stay first.
     */
    private final int[] imageResourceIds = {R.id.main_item, R.id.b4_image_1, R.id.b4_image_2, R.id.b4_image_3, R.id.b4_image_4, R.id.b4_image_5, R.id.b4_image_6};
    private final CoverHolderFrame[] coverHolders = new CoverHolderFrame[imageResourceIds.length];

    /**
     * Number of ids in imageResourceIds that were found in the inflated layout; at most 7.
     */
    private int itemViewCount;

    private final ViewHelper helper = new ViewHelper(TAG);

    public Template23ViewBuilder(ViewGroup container) {
        root = LayoutInflater.from(container.getContext()).inflate(R.layout.template_23, container, false);
        dividerE4B = root.findViewById(R.id.top_divider_E4B);
        header = root.findViewById(R.id.header);
        footer = root.findViewById(R.id.footer);
        primaryText = root.findViewById(R.id.primary_text);
        secondaryText = root.findViewById(R.id.secondary_text);
        tertiaryText = root.findViewById(R.id.tertiary_text);
        for (int i = 0; i < imageResourceIds.length; i++) {
            coverHolders[i] = root.findViewById(imageResourceIds[i]);
            // A missing id leaves a null entry in coverHolders and is not counted, so a layout
            // lacking one thumbnail gives a count of 6.
            itemViewCount = (coverHolders[i] != null) ? itemViewCount + 1 : itemViewCount;
        }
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

        final Template23 template23 = (Template23) template;
        helper.withTemplate(template23)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(template23.getHeader(), Math.min(itemViewCount, template23.getItemCount()), isScreenReaderEnabled)
                .withSnapshot(snapshot)
                .prepare();

        helper.setUpTopDivider(dividerE4B);
        helper.setUpTitle(header, template23.getHeader());
        // Cover binding goes through the base class here, with the divider and header already set
        // before it and the footer and card action set after it.
        amortizeBinding(root, coverHolders, template23.getImages().iterator(), downloadDataProvider,
                activityBadgeCountProvider, preferredMarketplace, shouldRenderImages, placeholderId,
                snapshot);
        helper.setUpFooter(footer, template23.getFooter());
        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(int index, ImageItem item,
                             DownloadDataProvider downloadDataProvider,
                             ActivityBadgeCountProvider activityBadgeCountProvider,
                             String preferredMarketplace,
                             String placeholderId,
                             ReportableSnapshot snapshot) {
        // Index 0 is the main cover, with three text lines at MEDIUM size, and it needs a
        // DescriptiveImageItem, otherwise the cast throws.
        if (index == 0) {
            helper.setUpDescriptiveImageItem(coverHolders[index], primaryText, secondaryText,
                    tertiaryText, (DescriptiveImageItem) item, ItemSizes.SizeType.MEDIUM,
                    downloadDataProvider, activityBadgeCountProvider, preferredMarketplace,
                    placeholderId);
        } else {
            // Other indexes are plain thumbnails, so any ImageItem works here.
            helper.setUpThumbnailImage(coverHolders[index], item, IMAGE_SIZES.get(index, ItemSizes.SizeType.SMALL),
                    downloadDataProvider, activityBadgeCountProvider, preferredMarketplace,
                    placeholderId);
        }
    }

    @Override
    protected void onViewRecycled() {
        helper.reset();
    }
}
