/*
 * Builds and binds a card with a top divider, a header and up to six item slots, each an image
 * above one line of primary text. The constructor inflates the layout once and packs whichever
 * item layouts it finds into view containers. onBindView stores the template, prepares the shared
 * ViewHelper with the providers and accessibility counts, and sets up the divider and header. It
 * then hands the containers to the inherited amortizeBinding, and setUpItem fills one slot per
 * index. setUpItem reads the template field, so onBindView must run first, and onViewRecycled
 * resets the helper for the next bind.
 */
package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * View building for Template53
 */
final class Template53ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template53ViewBuilder.class);

    /**
     * The order of these ids sets the slot order, and the array length (six) caps how many item
     * slots this builder can hold.
     */
    private static final int[] item_resource_ids = {
            R.id.item_0,
            R.id.item_1,
            R.id.item_2,
            R.id.item_3,
            R.id.item_4,
            R.id.item_5
    };

    /**
     * Template Based Views
     */
    private final View root;
    private final View divider;
    private final TextView header;
    /**
     * Counts the item layouts actually found. Containers are packed from index 0, so slots 0 to
     * itemViewCount-1 are filled and any later entries stay null.
     */
    private int itemViewCount;
    /**
     * Sized for the largest layout. Trailing entries stay null when the inflated layout lacks some
     * item ids, and setUpItem skips those.
     */
    private final ViewContainer[] viewContainers = new ViewContainer[item_resource_ids.length];
    /**
     * Replaced on every bind and read by setUpItem, which takes its items from this template
     * rather than from the item argument.
     */
    private DescriptiveImageHeaderTemplate template;

    /**
     * Utility Classes
     */
    private final ViewHelper helper = new ViewHelper(TAG);

    public Template53ViewBuilder(final ViewGroup rootView) {
        root = LayoutInflater.from(rootView.getContext()).inflate(R.layout.template_53, rootView, false);
        divider = root.findViewById(R.id.top_divider);
        header = (TextView) root.findViewById(R.id.header);

        itemViewCount = 0;
        // A missing id leaves no gap. For example, if item_2 is absent, the views of item_3 go
        // into container 2.
        for (int i = 0; i < item_resource_ids.length; i++) {
            LinearLayout linearLayout = (LinearLayout) root.findViewById(item_resource_ids[i]);

            if (linearLayout != null) {
                CoverHolderFrame image = (CoverHolderFrame) linearLayout.findViewById(R.id.image);
                TextView primaryText = (TextView) linearLayout.findViewById(R.id.primary_text);
                viewContainers[itemViewCount] = new ViewContainer(linearLayout, image, primaryText);

                itemViewCount++;
            }
        }
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(Template template, ImageLoader imageLoader, TextColorProvider textColorProvider, TextColorProvider subTextColorProvider, ActionExecutor actionExecutor, DownloadDataProvider downloadDataProvider, ActivityBadgeCountProvider activityBadgeCountProvider, String packageName, boolean isInBuffer, String notificationId, boolean isTouchExplorationEnabled, ReportableSnapshot snapshot) {
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        this.template = (DescriptiveImageHeaderTemplate) template;

        // The item count given for accessibility is the smaller of the available slots and the
        // template items. Six slots with four items gives 4, and six slots with nine items gives
        // 6.
        helper.withTemplate(this.template)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(this.template.getHeader(), Math.min(itemViewCount, this.template.getItemCount()), isTouchExplorationEnabled)
                .withSnapshot(snapshot)
                .prepare();

        helper.setUpTopDivider(divider);
        helper.setUpHeader(this.template.getHeaderLines(), 0, header);

        // No image iterator is passed, because setUpItem looks items up by index in the stored
        // template.
        amortizeBinding(root, viewContainers, null, downloadDataProvider, activityBadgeCountProvider, packageName, isInBuffer, notificationId, snapshot);
    }

    @Override
    protected void setUpItem(int itemIndex, ImageItem item, DownloadDataProvider downloadDataProvider, ActivityBadgeCountProvider activityBadgeCountProvider, String packageName, String notificationId, ReportableSnapshot snapshot) {
        // Ignores indexes past the container array and slots whose layout was not found.
        if (itemIndex >= viewContainers.length || viewContainers[itemIndex] == null) {
            return;
        }

        ViewContainer viewContainer = viewContainers[itemIndex];
        // Slots past the end of the template's item list are hidden. For example, three items
        // leave slots 3 to 5 GONE.
        if (itemIndex >= template.getItems().size()) {
            viewContainer.itemView.setVisibility(View.GONE);
            return;
        }

        DescriptiveImageItem descriptiveImageItem = template.getItems().get(itemIndex);
        // A null entry is skipped without touching the slot, so the slot keeps the visibility and
        // content it had before.
        if (descriptiveImageItem != null) {
            viewContainer.itemView.setVisibility(View.VISIBLE);

            helper.setUpThumbnailImage(viewContainer.image, descriptiveImageItem, ItemSizes.SizeType.LARGE, downloadDataProvider, activityBadgeCountProvider, packageName, notificationId);
            helper.setUpClickAction(viewContainer.itemView, descriptiveImageItem);
            helper.setText(viewContainer.primaryText, descriptiveImageItem.getPrimaryText());
            // Image and text lose focus and accessibility importance, so the whole item view is
            // the one focusable target and is announced through the content description set below.
            ViewUtils.removeChildImageFocus(viewContainer.image);

            viewContainer.primaryText.setFocusable(false);
            viewContainer.primaryText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

            // Fills acc_shortcut with the primary text, a 1-based position and the same total used
            // at bind. For example, index 0 of four items reads as position 1 of 4.
            viewContainer.itemView.setContentDescription(String.format(root.getContext().getString(R.string.acc_shortcut), descriptiveImageItem.getPrimaryText(), itemIndex + 1, Math.min(itemViewCount, template.getItemCount())));
        }
    }

    @Override
    protected void onViewRecycled() {
        helper.reset();
    }

    /**
     * Holds the three views of one item slot, so binding needs no repeated view lookups.
     */
    private static class ViewContainer {
        private final View itemView;
        private final CoverHolderFrame image;
        private final TextView primaryText;

        public ViewContainer(View itemView, CoverHolderFrame image, TextView primaryText) {
            this.itemView = itemView;
            this.image = image;
            this.primaryText = primaryText;
        }
    }
}
