/*
 * Builds and binds the Template1 card view: a header with a sub-header, a top divider, a footer
 * and up to six image slots. The constructor inflates the layout, looks up each slot by id and
 * counts how many were found. onBindView configures the shared ViewHelper and binds the divider
 * and header lines. It then passes the slot array and an image iterator to the inherited
 * amortizeBinding, and afterwards binds the footer and the card-wide action. setUpItem binds one
 * image into images[index] at the size chosen by IMAGE_SIZES.
 */
package com.amazon.firecard.view;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template1;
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
 * {@link ViewBuilder} for template category 1.
 */
final class Template1ViewBuilder extends ViewBuilder {

    /**
     * Log tag.
     */
    private static final String TAG = FireLog.getTag(Template1ViewBuilder.class);

    /**
     * The collection of item image views. Must be in sync with the ids in
     * {@link #imageResourceIds}.
     */
    private final CoverHolderFrame[] images;

    /**
     * Image sizes by item index; items not listed use the small size.
     */
    private static final SparseArray<ItemSizes.SizeType> IMAGE_SIZES = new SparseArray<ItemSizes.SizeType>() {
        {
            // Only indexes 0 and 5 are LARGE; any other index falls back to SMALL through the
            // default given in setUpItem, e.g. index 3 gives SMALL.
            append(0, ItemSizes.SizeType.LARGE);
            append(5, ItemSizes.SizeType.LARGE);
        }
    };

    /**
     * The collection of item image view ids.
     */
    private final int[] imageResourceIds = new int[] {
        R.id.b12_image_1,
        R.id.b12_image_2,
        R.id.b12_image_3,
        R.id.b12_image_4,
        R.id.b12_image_5,
        R.id.b12_image_6
    };
    /**
     * Helper to assist prepares view for binding and perform actual binding.
     */
    private final ViewHelper helper = new ViewHelper(TAG);

    /**
     * Root of the view.
     */
    private final View root;

    /**
     * Top divider of the view.
     */
    private final View divider;

    /**
     * Header of the view.
     */
    private final TextView header;

    /**
     * Sub header of the view.
     */
    private final TextView subHeader;

    /**
     * Footer of the view.
     */
    private final TextView footer;

    /**
     * Number of image views managed by the builder.
     */
    private int itemViewCount;

    /**
     * Initializes a Template1ViewBuilder.
     *
     * @param container Parent view group
     */
    Template1ViewBuilder(final ViewGroup container) {
        // initialise views
        images = new CoverHolderFrame[imageResourceIds.length];
        // The count starts at zero and grows only for slots whose view is found, e.g. a layout
        // with five of the six ids gives 5.
        itemViewCount = 0;

        // initialise root
        root = LayoutInflater.from(container.getContext())
            .inflate(R.layout.template_1, container, false);

        // find views
        divider = root.findViewById(R.id.top_divider);
        header = root.findViewById(R.id.a11_header);
        subHeader = root.findViewById(R.id.a11_sub_header);
        footer = root.findViewById(R.id.footer);

        for (int i = 0, tot = imageResourceIds.length; i < tot; i++) {
            // images keeps the positions of imageResourceIds, so a missing view leaves a null
            // entry rather than shifting later slots down.
            images[i] = root.findViewById(imageResourceIds[i]);
            if (images[i] != null) {
                itemViewCount++;
            }
        }
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(final Template template, final ImageLoader imageLoader,
            final TextColorProvider textColorProvider,
            final TextColorProvider subTextColorProvider, final ActionExecutor actionExecutor,
            final DownloadDataProvider downloadDataProvider,
            final ActivityBadgeCountProvider activityBadgeCountProvider, final String cardId,
            final boolean isNotificationSystemEnabled, final String cardIdDerivativeHash,
            final boolean cardHasExternalTitle,
            final ReportableSnapshot reportableSnapshot) {
        // A null template is reported through warnOrDie and leaves the view unbound; a template of
        // another class fails the cast below with ClassCastException.
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        final Template1 template_1 = (Template1) template;

        // The accessibility item count is the smaller of found slots and items, e.g. 6 slots and
        // 10 items give 6, and 6 slots and 2 items give 2.
        helper
            .withTemplate(template_1)
            .withImageLoader(imageLoader)
            .withTextColorProvider(textColorProvider)
            .withSubTextColorProvider(subTextColorProvider)
            .withActionExecutor(actionExecutor)
            .withAccessibilityInfo(template_1.getHeader(),
                Math.min(itemViewCount, template_1.getItemCount()), cardHasExternalTitle)
            .withSnapshot(reportableSnapshot)
            .prepare();

        // bind
        helper.setUpTopDivider(divider);
        helper.setUpHeader(template_1.getHeaderLines(), 0, header, subHeader);
        // Unlike Template19, the image list is not checked first, so getImages() must be non-null
        // here.
        amortizeBinding(root, images, template_1.getImages().iterator(),
            downloadDataProvider, activityBadgeCountProvider, cardId, isNotificationSystemEnabled,
            cardIdDerivativeHash, reportableSnapshot);
        helper.setUpFooter(footer, template_1.getFooter());

        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(final int index, final ImageItem item,
            final DownloadDataProvider downloadDataProvider,
            final ActivityBadgeCountProvider activityBadgeCountProvider, final String cardId,
            final String cardIdDerivativeHash, final ReportableSnapshot reportableSnapshot) {
        // images[index] may be null when the layout lacks that slot; the size comes from
        // IMAGE_SIZES, with SMALL for unlisted indexes.
        helper.setUpThumbnailImage(images[index], item, IMAGE_SIZES.get(index, ItemSizes.SizeType.SMALL),
            downloadDataProvider, activityBadgeCountProvider, cardId, cardIdDerivativeHash);
    }

    @Override
    protected void onViewRecycled() {
        // Resets the shared helper when the view is recycled, before it is bound to another
        // template.
        helper.reset();
    }
}
