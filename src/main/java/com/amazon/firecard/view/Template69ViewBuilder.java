package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

/**
 * This class builds views for template 69.
 */
final class Template69ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template69ViewBuilder.class);

    /**
     * Twelve slots in display order; a layout may provide only some of them.
     */
    private final int[] itemResourceIds = new int[]{
            R.id.t69_item_1,
            R.id.t69_item_2,
            R.id.t69_item_3,
            R.id.t69_item_4,
            R.id.t69_item_5,
            R.id.t69_item_6,
            R.id.t69_item_7,
            R.id.t69_item_8,
            R.id.t69_item_9,
            R.id.t69_item_10,
            R.id.t69_item_11,
            R.id.t69_item_12
    };

    /**
     * Both arrays are filled compactly, up to itemViewCount, and share one index per slot.
     */
    private final CoverHolderFrame[] coverHolders = new CoverHolderFrame[itemResourceIds.length];
    private final TextView[] primaryText = new TextView[itemResourceIds.length];
    private final ViewHelper helper = new ViewHelper(TAG);
    private final View root;
    private final View divider;
    private final TextView header;
    private final TextView footer;

    private int itemViewCount;

    /**
     * Instantiates a new ViewBuilder for template 69.
     *
     * @param parent The parent ViewGroup used to measure the size of the view.
     *               This will not be modified.
     */
    Template69ViewBuilder(final ViewGroup parent) {
        root = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_69, parent, false);
        divider = root.findViewById(R.id.top_divider);
        header = (TextView) root.findViewById(R.id.header);
        footer = (TextView) root.findViewById(R.id.footer);

        for (int i = 0; i < coverHolders.length; i++) {
            final View item = root.findViewById(itemResourceIds[i]);
            if (item != null) {
                // Written at the current count, so a slot whose cover holder is null gets
                // overwritten by the next slot found.
                coverHolders[itemViewCount] = (CoverHolderFrame) item.findViewById(R.id.image);
                primaryText[itemViewCount] = (TextView) item.findViewById(R.id.primary_text);

                // Only increment if both the item and the cover holder are present.
                itemViewCount = coverHolders[itemViewCount] != null ? itemViewCount + 1 : itemViewCount;
            }
        }
    }

    /**
     * Binds the data in the specified template to the contained view elements.
     *
     * @param template                The template that contains the template data.
     * @param imageLoader             The provider of the images for the view.
     * @param textColorProvider       The provider of the primary color theme of text.
     * @param subTextColorProvider    The secondary color for text.
     * @param actionExecutor          The action executor to handle actions.
     * @param downloadDataProvider    The download data to provide download status of bound view and
     *                                update it.
     * @param badgeCountProvider      The badge count provider to provide badge count information.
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
                           final TextColorProvider textColorProvider,
                           final TextColorProvider subTextColorProvider,
                           final ActionExecutor actionExecutor,
                           final DownloadDataProvider downloadDataProvider,
                           final ActivityBadgeCountProvider badgeCountProvider,
                           final String sizeLabel, boolean bindFlag, final String legibilityLabel,
                           boolean enableAccessibility, ReportableSnapshot snapshot) {

        // The template id is checked directly, so any Template with id 69 is accepted.
        if (template == null || template.getTemplateId() != 69) {
            RuntimeUtils.warnOrDie(TAG, "Can only bind Template 69.");
            return;
        }

        helper.withTemplate(template)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(Math.min(itemViewCount, template.getItemCount()),
                        enableAccessibility)
                .withSnapshot(snapshot)
                .prepare();

        helper.setUpTopDivider(divider);

        helper.setUpTitle(header);
        // The cover holders act as the item views. setUpItem needs atIndex below itemViewCount,
        // because later entries may be null.
        amortizeBinding(root, coverHolders, template.getImages().iterator(),
                downloadDataProvider, badgeCountProvider, sizeLabel, bindFlag,
                legibilityLabel, snapshot);
        helper.setUpFooter(footer, template.getFooter());
        // The whole-card action is set on root after the items and the footer are bound.
        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(final int atIndex, final ImageItem item,
                             final DownloadDataProvider downloadDataProvider,
                             final ActivityBadgeCountProvider badgeCountProvider,
                             final String sizeLabel, final String legibilityLabel,
                             ReportableSnapshot snapshot) {
        // This card uses the SMALL image size, unlike the LARGE size used by the other item grids.
        helper.setUpDescriptiveImageItem(coverHolders[atIndex], primaryText[atIndex],
                null, null, (DescriptiveImageItem) item, ItemSizes.SizeType.SMALL, downloadDataProvider, badgeCountProvider,
                sizeLabel, legibilityLabel);
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    protected void onViewRecycled() {
        helper.reset();
    }
}
