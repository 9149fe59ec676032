/*
 * Builds the nine-item descriptive grid for a Template34, where each item shows a cover image with
 * primary and secondary text. The constructor finds each item container and the image and text
 * views inside it, keeping them in three arrays that share one index per item. onBindView prepares
 * the shared ViewHelper, sets the divider and title, passes the images to amortizeBinding, then
 * sets the footer and the template action. setUpItem binds each item with a size that is large for
 * every third item, starting with the first.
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
import com.amazon.firecard.template.Template34;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

final class Template34ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template34ViewBuilder.class);
    private final View root;
    private final View divider;
    private final TextView header;
    private final TextView footer;

    /**
     * Three parallel arrays indexed by item position; a missing item container leaves null in all
     * three.
     */
    private final CoverHolderFrame[] coverHolders;
    private final TextView[] primaryText;
    private final TextView[] secondaryText;

    /**
     * Counts items whose image view exists; used to cap the accessibility item count.
     */
    private int itemViewCount;
    /**
     * Order defines the item index, and so which positions the size table marks as LARGE.
     */
    private final int[] itemResourceIds = {
            R.id.f2_item_1,
            R.id.f2_item_2,
            R.id.f2_item_3,
            R.id.f2_item_4,
            R.id.f2_item_5,
            R.id.f2_item_6,
            R.id.f2_item_7,
            R.id.f2_item_8,
            R.id.f2_item_9
    };
    /**
     * Static and shared by every builder. Indices 0, 3 and 6 map to LARGE; any other index is
     * absent and becomes SMALL in setUpItem, so index 4, for example, is small.
     */
    private static final SparseArray<ItemSizes.SizeType> IMAGE_SIZES = new SparseArray<ItemSizes.SizeType>() {{
        append(0, ItemSizes.SizeType.LARGE);
        append(3, ItemSizes.SizeType.LARGE);
        append(6, ItemSizes.SizeType.LARGE);
    }};

    private final ViewHelper helper = new ViewHelper(TAG);

    public Template34ViewBuilder(final ViewGroup container) {
        root = LayoutInflater.from(container.getContext()).inflate(R.layout.template_34, container, false);
        divider = root.findViewById(R.id.top_divider);

        header = (TextView) root.findViewById(R.id.header);
        footer = (TextView) root.findViewById(R.id.footer);

        coverHolders = new CoverHolderFrame[itemResourceIds.length];
        primaryText = new TextView[itemResourceIds.length];
        secondaryText = new TextView[itemResourceIds.length];

        for (int i = 0; i < coverHolders.length; i++) {
            View itemView = root.findViewById(itemResourceIds[i]);
            // Items absent from the layout are skipped; lookups run inside each container so the
            // shared child ids resolve to that item's own views.
            if (itemView != null) {
                coverHolders[i] = (CoverHolderFrame) itemView.findViewById(R.id.image);
                // A container without an image view is not counted, though its text views are
                // still looked up.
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
        final Template34 template34 = (Template34) template;

        // Must be prepared before the setUp calls. The accessibility count is the smaller of slots
        // and items: 9 slots with 5 items reports 5.
        helper.withTemplate(template34)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subtextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(
                        template34.getHeader(),
                        Math.min(itemViewCount, template34.getItemCount()),
                        isAccessibilityEnabled
                )
                .withSnapshot(snapshot)
                .prepare();

        helper.setUpTopDivider(divider);
        helper.setUpTitle(header, template34.getHeader());
        // Only coverHolders is passed; setUpItem reaches the matching text views through the same
        // index.
        amortizeBinding(root, coverHolders, template34.getImages().iterator(), downloadDataProvider,
                badgeCountProvider, deviceLanguage, useParallelIO, parallelIOOwner, snapshot);
        helper.setUpFooter(footer, template34.getFooter());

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
        // A null item or a DescriptiveImageItem passes the cast, and any other ImageItem subtype
        // throws ClassCastException. Size lookup: index 3 gives LARGE, index 5 gives SMALL.
        helper.setUpDescriptiveImageItem(coverHolders[itemIndex], primaryText[itemIndex], secondaryText[itemIndex],
                null, (DescriptiveImageItem) imageItem,
                IMAGE_SIZES.get(itemIndex, ItemSizes.SizeType.SMALL), downloadDataProvider, badgeCountProvider, deviceLanguage,
                parallelIOOwner);
    }

    @Override
    protected void onViewRecycled() {
        // Resets the helper on recycle so the view can be bound to another template.
        helper.reset();
    }
}
