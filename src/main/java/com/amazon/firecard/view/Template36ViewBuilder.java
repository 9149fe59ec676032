/*
 * Inflates the template_36 layout once, gathers up to nine item slots (image frame, primary and
 * secondary text) and binds a Template36 into them on each onBindView call. The constructor packs
 * the item ids present in the layout into the front of three parallel arrays, using childCount as
 * the write index, while itemViewCount counts only the packed slots that have an image frame.
 * onBindView configures the shared ViewHelper, sets divider and header, passes the cover holders
 * and image iterator to amortizeBinding, then sets footer and template action. setUpItem binds one
 * packed slot, and onViewRecycled resets the helper.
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
import com.amazon.firecard.template.Template36;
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
 * Builds the view for a {@link Template36}: a header, a footer and a list of
 * descriptive image items.
 */
final class Template36ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template36ViewBuilder.class);

    /**
     * Item container ids in display order; all three slot arrays are sized from this list, which
     * caps the layout at nine items.
     */
    private final int[] itemResourceIds = new int[] {
        R.id.f3_item_1, R.id.f3_item_2, R.id.f3_item_3, R.id.f3_item_4, R.id.f3_item_5,
        R.id.f3_item_6, R.id.f3_item_7, R.id.f3_item_8, R.id.f3_item_9
    };

    /**
     * Parallel arrays by packed slot: entry k holds the views of the k-th item id found, later
     * entries stay null.
     */
    private final CoverHolderFrame[] coverHolders = new CoverHolderFrame[itemResourceIds.length];
    private final TextView[] primaryText = new TextView[itemResourceIds.length];
    private final TextView[] secondaryText = new TextView[itemResourceIds.length];
    /**
     * Slot index to image size; indices absent from the map are treated as SMALL in setUpItem.
     */
    private final SparseArray<ItemSizes.SizeType> imageSizes;

    private final ViewHelper helper = new ViewHelper(TAG);

    private final View root;
    private final View divider;
    private final TextView header;
    private final TextView footer;

    /**
     * Packed slots whose image frame exists; within this class it only feeds the accessibility
     * item count.
     */
    private int itemViewCount;

    public Template36ViewBuilder(final ViewGroup parent) {
        // Inflated without attaching to parent; parent only provides the layout params.
        root = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.template_36, parent, false);

        divider = root.findViewById(R.id.top_divider);
        header = (TextView) root.findViewById(R.id.header);
        footer = (TextView) root.findViewById(R.id.footer);
        // Next free slot index during the scan; it advances for every item id found, whether or
        // not that item has an image frame.
        int childCount = 0;
        // Items missing from the layout are skipped; the found ones are packed at the front.
        for (int i = 0; i < coverHolders.length; i++) {
            final View horizontalIcon = root.findViewById(itemResourceIds[i]);
            if (horizontalIcon != null) {
                coverHolders[childCount] = (CoverHolderFrame) horizontalIcon.findViewById(R.id.image);
                primaryText[childCount] = (TextView) horizontalIcon.findViewById(R.id.primary_text);
                secondaryText[childCount] = (TextView) horizontalIcon.findViewById(R.id.secondary_text);
                childCount++;
                // Counts the slot just filled only if it holds an image frame, so it can trail
                // childCount: 9 items found with one lacking R.id.image gives childCount 9 and
                // itemViewCount 8.
                itemViewCount = coverHolders[childCount - 1] != null ? itemViewCount + 1 : itemViewCount;
            }
        }

        // Read once per builder from the template_36 small and large image arrays.
        imageSizes = ViewHelper.loadImageSizes(
                parent.getContext(),
                R.array.template_36_small_images,
                0,
                R.array.template_36_large_images);
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(
            final Template template,
            final ImageLoader imageLoader,
            final TextColorProvider textColorProvider,
            final TextColorProvider subTextColorProvider,
            final ActionExecutor actionExecutor,
            final DownloadDataProvider downloadDataProvider,
            final ActivityBadgeCountProvider badgeCountProvider,
            final String origin,
            boolean shouldTrackMetrics,
            final String snapshotId,
            final boolean isBuiltInAccessibilityEnabled,
            final ReportableSnapshot reportableSnapshot) {
        // On a null template nothing is bound; when warnOrDie does not throw, the method returns
        // here.
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }
        // Throws ClassCastException if any other template type is passed in.
        final Template36 template36 = (Template36) template;

        // All of the helper's inputs for this bind are set and prepare() is called before the
        // setUp calls that follow. The announced item count is the smaller of the framed slots and
        // the template's items, e.g. 8 and 3 gives 3.
        helper.withTemplate(template36)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(
                        template36.getHeader(),
                        Math.min(itemViewCount, template36.getItemCount()),
                        isBuiltInAccessibilityEnabled)
                .withSnapshot(reportableSnapshot)
                .prepare();

        helper.setUpTopDivider(divider);
        helper.setUpTitle(header, template36.getHeader());
        // Item binding comes after the header and before the footer, given the packed frames and
        // the images in template order.
        amortizeBinding(
                root,
                coverHolders,
                template36.getImages().iterator(),
                downloadDataProvider,
                badgeCountProvider,
                origin,
                shouldTrackMetrics,
                snapshotId,
                reportableSnapshot);
        helper.setUpFooter(footer, template36.getFooter());
        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(
            final int index,
            final ImageItem item,
            final DownloadDataProvider downloadDataProvider,
            final ActivityBadgeCountProvider badgeCountProvider,
            final String origin,
            final String snapshotId,
            final ReportableSnapshot reportableSnapshot) {
        // The item must be a DescriptiveImageItem or the cast throws; null stands for the tertiary
        // text view this layout never looks up, and the size falls back to SMALL when imageSizes
        // has no entry for index.
        helper.setUpDescriptiveImageItem(
                coverHolders[index],
                primaryText[index],
                secondaryText[index],
                null,
                (DescriptiveImageItem) item,
                imageSizes.get(index, ItemSizes.SizeType.SMALL),
                downloadDataProvider,
                badgeCountProvider,
                origin,
                snapshotId);
    }

    @Override
    protected void onViewRecycled() {
        // Clears the per-bind state of the single helper this builder reuses for every bind.
        helper.reset();
    }
}
