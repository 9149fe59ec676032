/*
 * Builds the fifteen-item descriptive grid for a Template33, where each item pairs a cover image
 * with primary and secondary text. The constructor finds each item container and then the image
 * and the two text views inside it, so all three arrays share one index per item. onBindView
 * prepares the shared ViewHelper, sets the divider and title, feeds the images to amortizeBinding,
 * then sets the footer and the template action. setUpItem binds each image with its texts, using a
 * large size for the first three items and a small size for the rest.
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
import com.amazon.firecard.template.Template33;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

final class Template33ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template33ViewBuilder.class);
    private final View root;
    private final View divider;
    private final TextView header;
    private final TextView footer;

    /**
     * Three parallel arrays indexed by item position; an item whose container is missing leaves
     * null in all three.
     */
    private final CoverHolderFrame[] coverHolders;
    private final TextView[] primaryText;
    private final TextView[] secondaryText;

    /**
     * Counts items whose image view was found, not item containers.
     */
    private int itemViewCount;
    /**
     * Order defines the item index, and so which items get the LARGE size.
     */
    private final int[] itemResourceIds = {
            R.id.b14_item_1,
            R.id.b14_item_2,
            R.id.b14_item_3,
            R.id.b14_item_4,
            R.id.b14_item_5,
            R.id.b14_item_6,
            R.id.b14_item_7,
            R.id.b14_item_8,
            R.id.b14_item_9,
            R.id.b14_item_10,
            R.id.b14_item_11,
            R.id.b14_item_12,
            R.id.b14_item_13,
            R.id.b14_item_14,
            R.id.b14_item_15
    };
    /**
     * Static and shared by every builder, filled once by an instance-initializer block on an
     * anonymous SparseArray subclass. Only indices 0 to 2 have entries; any other index is absent
     * and falls back in setUpItem.
     */
    private static final SparseArray<ItemSizes.SizeType> IMAGE_SIZES = new SparseArray<ItemSizes.SizeType>() {{
        append(0, ItemSizes.SizeType.LARGE);
        append(1, ItemSizes.SizeType.LARGE);
        append(2, ItemSizes.SizeType.LARGE);
    }};

    private final ViewHelper helper = new ViewHelper(TAG);

    public Template33ViewBuilder(final ViewGroup container) {
        root = LayoutInflater.from(container.getContext()).inflate(R.layout.template_33, container, false);
        divider = root.findViewById(R.id.top_divider);

        header = (TextView) root.findViewById(R.id.header);
        footer = (TextView) root.findViewById(R.id.footer);

        coverHolders = new CoverHolderFrame[itemResourceIds.length];
        primaryText = new TextView[itemResourceIds.length];
        secondaryText = new TextView[itemResourceIds.length];

        for (int i = 0; i < coverHolders.length; i++) {
            View itemView = root.findViewById(itemResourceIds[i]);
            // Items absent from the layout are skipped; the lookups run inside the item container
            // so each item finds its own image, primary_text and secondary_text views.
            if (itemView != null) {
                coverHolders[i] = (CoverHolderFrame) itemView.findViewById(R.id.image);
                // A container without an image view is not counted for accessibility, though its
                // text views are still looked up.
                itemViewCount = coverHolders[i] == null ? itemViewCount : itemViewCount + 1;
                primaryText[i] = (TextView) itemView.findViewById(R.id.primary_text);
                secondaryText[i] = (TextView) itemView.findViewById(R.id.secondary_text);
            }
        }
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(final Template template,
                           final ImageLoader imageLoader,
                           final TextColorProvider textColorProvider,
                           final TextColorProvider subtextColorProvider,
                           final ActionExecutor actionExecutor,
                           final DownloadDataProvider downloadDataProvider,
                           final ActivityBadgeCountProvider badgeCountProvider,
                           final String deviceLanguage,
                           final boolean useParallelIO,
                           final String parallelIOOwner,
                           final boolean isAccessibilityEnabled,
                           final ReportableSnapshot snapshot) {
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }
        final Template33 template33 = (Template33) template;
        // The accessibility count is capped by the image slots found: 15 slots with 20 items
        // reports 15.
        helper.withTemplate(template33)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subtextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(
                        template33.getHeader(),
                        Math.min(itemViewCount, template33.getItemCount()),
                        isAccessibilityEnabled
                )
                .withSnapshot(snapshot)
                .prepare();

        helper.setUpTopDivider(divider);

        helper.setUpTitle(header, template33.getHeader());
        // Only coverHolders is passed; setUpItem reaches the matching text views through the same
        // index.
        amortizeBinding(root, coverHolders, template33.getImages().iterator(), downloadDataProvider,
                badgeCountProvider, deviceLanguage, useParallelIO, parallelIOOwner, snapshot);

        helper.setUpFooter(footer, template33.getFooter());

        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(final int itemIndex,
                             final ImageItem imageItem,
                             final DownloadDataProvider downloadDataProvider,
                             final ActivityBadgeCountProvider badgeCountProvider,
                             final String deviceLanguage,
                             final String parallelIOOwner,
                             final ReportableSnapshot snapshot) {
        // The item must be a DescriptiveImageItem or null, since any other ImageItem subtype
        // throws ClassCastException at this cast. Size lookup: index 1 gives LARGE, index 7 has no
        // entry and gives SMALL.
        helper.setUpDescriptiveImageItem(coverHolders[itemIndex], primaryText[itemIndex], secondaryText[itemIndex],
                null, (DescriptiveImageItem) imageItem,
                IMAGE_SIZES.get(itemIndex, ItemSizes.SizeType.SMALL), downloadDataProvider, badgeCountProvider, deviceLanguage,
                parallelIOOwner);
    }

    @Override
    protected void onViewRecycled() {
        // Resets the helper on recycle; the next onBindView prepares it again.
        helper.reset();
    }
}
