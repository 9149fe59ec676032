package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.firecard.template.DescriptiveImageHeaderFooterTemplate;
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

import java.util.ArrayList;
import java.util.List;

/**
 * This class builds views for {@link DescriptiveImageHeaderFooterTemplate}.
 */
public class Template65ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template65ViewBuilder.class);
    /**
     * Nine slots, listed in display order. A layout may leave some out, and only the slots it has
     * get a container.
     */
    private static final int[] item_resource_ids = new int[] { R.id.item_0, R.id.item_1, R.id.item_2,
            R.id.item_3, R.id.item_4, R.id.item_5, R.id.item_6, R.id.item_7, R.id.item_8 };

    private final List<ViewContainer> viewContainers = new ArrayList<>();
    private final ViewHelper helper = new ViewHelper(TAG);
    private final View root;
    private final View divider;
    private final TextView header;
    private final TextView footer;
    private int itemViewCount;
    private int boundItemCount;

    /**
     * Instantiates a new ViewBuilder for {@link DescriptiveImageHeaderFooterTemplate}.
     *
     * @param parent The parent ViewGroup used to measure the size of the view. This will not be
     *               modified.
     */
    public Template65ViewBuilder(final ViewGroup parent) {
        root = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_65, parent, false);

        divider = root.findViewById(R.id.top_divider);
        header = (TextView) root.findViewById(R.id.header);
        footer = (TextView) root.findViewById(R.id.footer);
        itemViewCount = 0;

        // Containers are added in slot order, so container index i is the i-th slot found, not
        // always item_i.
        for (int i = 0; i < item_resource_ids.length; i++) {

            final LinearLayout item = (LinearLayout) root.findViewById(item_resource_ids[i]);

            if (item != null) {
                final CoverHolderFrame image = (CoverHolderFrame) item.findViewById(R.id.image);
                final TextView primaryText = (TextView) item.findViewById(R.id.primary_text);
                viewContainers.add(new ViewContainer(item, image, primaryText));
                itemViewCount++;
            }
        }
    }

    /**
     * Binds the data in the specified Template to the contained view elements.
     *
     * @param template                The Template65 that contains the template data.
     * @param imageLoader             The provider of the images for the view.
     * @param sizeLabel               The signature name for this device which can be used to generate
     *                                digest for a particular size.
     * @param legibilityLabel         The signature name for this device which can be used to
     *                                generate digest for a particular legibility.
     * @param enableAccessibility     Tells the view builder whether to prepare for using Accessibility.
     * @param snapshot                The snapshot which contains all snapshot groups and their
     *                                respective views.
     */
    @Override
    public void onBindView(final Template template, final ImageLoader imageLoader,
            final TextColorProvider textColorProvider, final TextColorProvider subTextColorProvider,
            final ActionExecutor actionExecutor, final DownloadDataProvider downloadDataProvider,
            final ActivityBadgeCountProvider badgeCountProvider, final String sizeLabel, boolean bindFlag,
            final String legibilityLabel, boolean enableAccessibility, ReportableSnapshot snapshot) {

        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        // Throws ClassCastException for any template that is not a
        // DescriptiveImageHeaderFooterTemplate.
        final DescriptiveImageHeaderFooterTemplate cardTemplate = (DescriptiveImageHeaderFooterTemplate) template;
        boundItemCount = Math.min(itemViewCount, cardTemplate.getItemCount());

        helper.withTemplate(cardTemplate).withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider).withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(cardTemplate.getHeader(), Math.min(itemViewCount, cardTemplate.getItemCount()),
                        enableAccessibility)
                .withSnapshot(snapshot).prepare();

        helper.setUpTopDivider(divider);

        helper.setUpHeader(cardTemplate.getHeaderLines(), 0, header);

        // setUpItem indexes viewContainers directly, so atIndex must stay below
        // viewContainers.size().
        amortizeBinding(root, viewContainers.toArray(), cardTemplate.getItems().iterator(),
                downloadDataProvider, badgeCountProvider, sizeLabel, bindFlag, legibilityLabel,
                snapshot);

        helper.setUpFooter(footer, cardTemplate.getFooter());
    }

    @Override
    protected void setUpItem(int atIndex, ImageItem item, DownloadDataProvider downloadDataProvider,
            ActivityBadgeCountProvider badgeCountProvider, String sizeLabel,
            String legibilityLabel, ReportableSnapshot snapshot) {

        final ViewContainer container = viewContainers.get(atIndex);

        helper.setUpDescriptiveImageItem(container.image, container.primaryText, null, null,
                (DescriptiveImageItem) item, ItemSizes.SizeType.LARGE, downloadDataProvider,
                badgeCountProvider, sizeLabel, legibilityLabel);

        // Positions are 1-based and counted against the bound items, so the first of nine is
        // announced as "1 of 9".
        container.setupItemAcc(root, atIndex + 1, boundItemCount);
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    protected void onViewRecycled() {
        helper.reset();
    }

    /**
     * Holds the views of one item slot, found once in the constructor.
     */
    private static class ViewContainer {
        private final LinearLayout itemView;
        private final CoverHolderFrame image;
        private final TextView primaryText;

        public ViewContainer(LinearLayout item, CoverHolderFrame image, TextView primaryText) {
            this.itemView = item;
            this.image = image;
            this.primaryText = primaryText;
        }

        /**
         * Reads primaryText, so it has to run after the item's text is bound.
         */
        private void setupItemAcc(View parentView, int cardLocation, int totalCards) {
            itemView.setContentDescription(String.format(
                    parentView.getContext().getString(R.string.acc_for_your_new_fire), primaryText.getText(),
                    cardLocation, totalCards));
            // The children are taken out of accessibility so the item is announced once, through
            // its own description only.
            primaryText.setFocusable(false);
            primaryText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            image.setFocusable(false);
            image.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }
}
