/*
 * Builds and binds a card with a header, a top divider and a grid of up to six cells, each showing
 * an image with primary and secondary text. The constructor inflates the layout, reads the grid's
 * column count, and packs each cell it finds into viewContainers from index 0, counting them in
 * itemViewCount. onBindView stores the template in a field, configures the shared ViewHelper, sets
 * up the divider and header, passes the containers to the inherited amortizeBinding and sets the
 * card-wide action. setUpItem fills one cell by index and hides cells that would fall in an
 * incomplete last row.
 */
package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.firecard.template.DescriptiveImageHeaderTemplate;
import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.utils.ViewUtils;

/**
 * Builds a view based on Template 52.
 */

public class Template52ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template52ViewBuilder.class);
    private static final int[] item_resource_ids = new int[] {
            R.id.item_0,
            R.id.item_1,
            R.id.item_2,
            R.id.item_3,
            R.id.item_4,
            R.id.item_5
    };

    /**
     * Filled compactly: found cells occupy indices 0 to itemViewCount-1, and slots for ids missing
     * from the layout are left null at the end.
     */
    private final ViewContainer[] viewContainers = new ViewContainer[item_resource_ids.length];
    private int itemViewCount;
    private final ViewHelper helper = new ViewHelper(TAG);
    private final View root;
    private final View divider;
    private final TextView header;
    /**
     * Stored at bind time because setUpItem reads its items and item count.
     */
    private DescriptiveImageHeaderTemplate template;
    private final int columnCount;

    public Template52ViewBuilder(final ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        root = inflater.inflate(R.layout.template_52, parent, false);
        divider = root.findViewById(R.id.top_divider);
        header = root.findViewById(R.id.header);
        itemViewCount = 0;
        // The layout must contain the grid; its column count decides how many items form complete
        // rows.
        GridLayout grid = root.findViewById(R.id.grid);
        columnCount = grid.getColumnCount();

        for (int i = 0; i < item_resource_ids.length; i++) {
            LinearLayout itemView = root.findViewById(item_resource_ids[i]);
            if (itemView != null) {
                CoverHolderFrame image = itemView.findViewById(R.id.image);
                TextView primaryText = itemView.findViewById(R.id.primary_text);
                TextView secondaryText = itemView.findViewById(R.id.secondary_text);
                viewContainers[itemViewCount] = new ViewContainer(itemView, image, primaryText,
                        secondaryText);
                itemViewCount++;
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
                           final TextColorProvider subTextColorProvider,
                           final ActionExecutor actionExecutor,
                           final DownloadDataProvider downloadDataProvider,
                           final ActivityBadgeCountProvider activityBadgeCountProvider,
                           final String titleId,
                           final boolean isVisible,
                           final String sessionId,
                           final boolean isAccessibilityEnabled,
                           final ReportableSnapshot reportableSnapshot) {
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }
        // Throws ClassCastException for templates of other types.
        this.template = (DescriptiveImageHeaderTemplate) template;
        // The announced count is the smaller of cells and items: 6 cells and 4 items gives 4.
        helper.withTemplate(this.template)
                .withImageLoader(imageLoader)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(this.template.getHeader(),
                        Math.min(itemViewCount, this.template.getItemCount()),
                        isAccessibilityEnabled)
                .withSnapshot(reportableSnapshot)
                .prepare();

        // The divider is set up from the text color provider and the top_divider_alpha integer
        // resource, not through the helper's top-divider setup.
        ViewHelper.setUpDivider(divider, textColorProvider, R.integer.top_divider_alpha);

        helper.setUpHeader(this.template.getHeaderLines(), 0, header);

        amortizeBinding(root, viewContainers, null, downloadDataProvider, activityBadgeCountProvider,
                titleId, isVisible, sessionId, reportableSnapshot);
        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(final int i,
                             final ImageItem imageItem,
                             final DownloadDataProvider downloadProvider,
                             final ActivityBadgeCountProvider activityBadgeCountProvider,
                             final String titleId,
                             final String sessionId,
                             final ReportableSnapshot reportableSnapshot) {

        // Indexes beyond the six slots, or slots with no cell in the layout, are ignored.
        if (i >= viewContainers.length || viewContainers[i] == null) {
            return;
        }

        ViewContainer viewContainer = viewContainers[i];

        // Only complete rows are shown
        int totalRows = template.getItemCount() / columnCount;
        // Example: 7 items in 3 columns gives 2 full rows, so indices 0 to 5 show and the seventh
        // item is never drawn; 5 items gives 1 row, so cells 3 to 5 are set to GONE; 2 items give
        // no full row and hide every cell.
        if (i >= totalRows * columnCount) {
            viewContainer.itemView.setVisibility(View.GONE);
            return;
        }

        // Here i is below totalRows times columnCount, which never exceeds the item count.
        final DescriptiveImageItem item = template.getItems().get(i);

        // A null item leaves the cell's visibility and contents from the previous bind.
        if (item != null) {
            viewContainer.itemView.setVisibility(View.VISIBLE);

            helper.setUpThumbnailImage(viewContainer.image, item, ItemSizes.SizeType.LARGE, downloadProvider,
                    activityBadgeCountProvider, titleId, sessionId);
            helper.setUpTemplateAction(viewContainer.itemView, item.getPrimaryAction());
            helper.setText(viewContainer.primaryText, item.getPrimaryText());
            helper.setText(viewContainer.secondaryText, item.getSecondaryText());
            // The spoken label uses a 1-based position and the same capped total as the card: the
            // third cell, with 6 cells and 4 items, passes 3 and 4.
            viewContainer.itemView.setContentDescription(String.format(root.getContext().getString(R.string.acc_article), item.getPrimaryText(), i + 1, Math.min(itemViewCount, template.getItemCount())));

            // Removes the focus highlight from the child image
            ViewUtils.removeChildImageFocus(viewContainer.image);

            // The primary text is already part of the cell's description, so the text view is kept
            // out of accessibility and focus to avoid reading it twice.
            viewContainer.primaryText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            viewContainer.primaryText.setFocusable(false);
        }
    }

    @Override
    protected void onViewRecycled() {
        helper.reset();
    }

    /**
     * Holds the views of one grid cell, looked up once in the constructor.
     */
    private static class ViewContainer {
        private final View itemView;
        private final CoverHolderFrame image;
        private final TextView primaryText;
        private final TextView secondaryText;

        public ViewContainer(final View itemView,
                             final CoverHolderFrame image,
                             final TextView primaryText,
                             final TextView secondaryText) {
            this.itemView = itemView;
            this.image = image;
            this.primaryText = primaryText;
            this.secondaryText = secondaryText;
        }
    }
}
