package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
 * This class builds views for template 68.
 */
final class Template68ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template68ViewBuilder.class);

    /**
     * Four slots, in display order; a layout may provide fewer.
     */
    private final static int[] ITEM_RESOURCE_IDS = new int[]{
            R.id.item_1,
            R.id.item_2,
            R.id.item_3,
            R.id.item_4,
    };

    /**
     * Sized for every slot, but only the first itemViewCount entries are filled; the rest stay
     * null when the layout lacks some slots.
     */
    private final ViewContainer[] viewContainers = new ViewContainer[ITEM_RESOURCE_IDS.length];
    private final ViewHelper helper = new ViewHelper(TAG);
    private final View root;
    private final View divider;
    private final TextView header;
    private final TextView footer;

    private int itemViewCount;

    /**
     * Instantiates a new ViewBuilder for template 68.
     *
     * @param parent The parent ViewGroup used to measure the size of the view.
     *               This will not be modified.
     */
    Template68ViewBuilder(final ViewGroup parent) {
        root = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_68, parent, false);

        divider = root.findViewById(R.id.top_divider);
        header = (TextView) root.findViewById(R.id.header);
        footer = (TextView) root.findViewById(R.id.footer);

        itemViewCount = 0;
        for (int i = 0; i < ITEM_RESOURCE_IDS.length; i++) {
            final LinearLayout item = (LinearLayout) root.findViewById(ITEM_RESOURCE_IDS[i]);
            if (item != null) {
                final CoverHolderFrame image = (CoverHolderFrame) item.findViewById(R.id.image);
                final TextView text = (TextView) item.findViewById(R.id.text);
                // Stored at the compact index, so entry i is the i-th slot found in the layout.
                viewContainers[itemViewCount] = new ViewContainer(image, text);
                itemViewCount++;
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

        // The template id is checked directly, so any Template with id 68 is accepted without a
        // cast.
        if (template == null || template.getTemplateId() != 68) {
            RuntimeUtils.warnOrDie(TAG, "Can only bind Template 68.");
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

        // The title comes from the template already given to the helper.
        helper.setUpTitle(header);
        helper.setUpFooter(footer, template.getFooter());
        // Images fill the containers in order. setUpItem needs atIndex to be below itemViewCount,
        // because entries past it are null.
        amortizeBinding(root, viewContainers, template.getImages().iterator(), downloadDataProvider,
                badgeCountProvider, sizeLabel, bindFlag, legibilityLabel,
                snapshot);
    }

    @Override
    protected void setUpItem(final int atIndex, final ImageItem item,
                             final DownloadDataProvider downloadDataProvider,
                             final ActivityBadgeCountProvider badgeCountProvider,
                             final String sizeLabel, final String legibilityLabel,
                             ReportableSnapshot snapshot) {

        // Items on this card use the LARGE image size.
        helper.setUpDescriptiveImageItem(viewContainers[atIndex].image, viewContainers[atIndex].text,
                null, null, (DescriptiveImageItem) item, ItemSizes.SizeType.LARGE,
                downloadDataProvider, badgeCountProvider, sizeLabel, legibilityLabel);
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
     * Pairs one slot's cover holder and text view.
     */
    class ViewContainer {
        final CoverHolderFrame image;
        final TextView text;

        ViewContainer(final CoverHolderFrame image, final TextView text) {
            this.image = image;
            this.text = text;
        }
    }
}
