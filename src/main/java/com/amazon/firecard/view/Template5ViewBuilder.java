/*
 * Renders Template5 as a small grid of up to six image slots between a header and a footer. The
 * constructor inflates the layout, looks up each slot id and counts how many slots the layout
 * really contains; that count caps the item number given to accessibility. onBindView configures
 * the shared ViewHelper, sets the divider and header, passes the slots and the template's image
 * iterator to the base class's amortizeBinding, then sets the footer and the card action.
 * setUpItem fills the slot at a given index with a size taken from IMAGE_SIZES.
 */
package com.amazon.firecard.view;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template5;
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
 * View Builder for Template 5. Renders an image card in the form of a small grid.
 */

final class Template5ViewBuilder extends ViewBuilder {
    private final static String TAG = FireLog.getTag(Template5ViewBuilder.class);
    /**
     * Slots 0 and 5 use LARGE; any index missing from the array falls back to SMALL through the
     * default given to get, so index 2 gets SMALL.
     */
    private final static SparseArray<ItemSizes.SizeType> IMAGE_SIZES =
            new SparseArray<ItemSizes.SizeType>() {
                {
                  append(0, ItemSizes.SizeType.LARGE);
                  append(5, ItemSizes.SizeType.LARGE);
                }
            };

    private final CoverHolderFrame[] images;
    private final View root;
    private final View divider;
    private final TextView header;
    private final TextView footer;
    /**
     * Six slot ids; the images array is sized from this array, so both always have the same
     * length.
     */
    private final int[] imageResourceIds = {
            R.id.b4_image_1, R.id.b4_image_2, R.id.b4_image_3,
            R.id.b4_image_4, R.id.b4_image_5, R.id.b4_image_6};
    private final ViewHelper helper;

    /**
     * Number of slot ids actually present in the inflated layout, counted once in the constructor.
     */
    private int itemViewCount;

    public Template5ViewBuilder(@NonNull final ViewGroup parentView) {
        helper = new ViewHelper(TAG);
        images = new CoverHolderFrame[imageResourceIds.length];
        root = LayoutInflater.from(parentView.getContext())
                .inflate(R.layout.template_5, parentView, false);
        divider = root.findViewById(R.id.top_divider);
        header = (TextView) root.findViewById(R.id.header);
        footer = (TextView) root.findViewById(R.id.footer);

        for (int index = 0; index < imageResourceIds.length; index++) {
            images[index] = (CoverHolderFrame) root.findViewById(imageResourceIds[index]);
            // findViewById returns null for an id the layout lacks, so a layout holding 4 of the 6
            // ids yields a count of 4 and leaves two null entries in images.
            itemViewCount = (images[index] != null)? itemViewCount + 1 : itemViewCount;
        }
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(@NonNull final Template baseTemplate,
                           @NonNull final ImageLoader imageLoader,
                           @NonNull final TextColorProvider textColorProvider,
                           @NonNull final TextColorProvider subTextColorProvider,
                           @NonNull final ActionExecutor actionExecutor,
                           @NonNull final DownloadDataProvider downloadDataProvider,
                           @NonNull final ActivityBadgeCountProvider activityBadgeCountProvider,
                           @NonNull String sectionId,
                           boolean isSectionTemplateCarousel,
                           @NonNull String sectionTitle,
                           boolean isTalkBackEnabled,
                           ReportableSnapshot reportableSnapshot) {
        if (baseTemplate == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        // A template that is not a Template5 throws ClassCastException here.
        final Template5 template = (Template5) baseTemplate;

        helper.withTemplate(template)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(
                        template.getHeader(),
                        Math.min(itemViewCount, template.getItemCount()),
                        isTalkBackEnabled)
                .withSnapshot(reportableSnapshot)
                .prepare();

        helper.setUpTopDivider(divider);
        helper.setUpTitle(header, template.getHeader());
        // Images are handed over as an iterator together with the slot array; the footer and the
        // card action are set only after this call.
        amortizeBinding(root, images, template.getImages().iterator(), downloadDataProvider,
                activityBadgeCountProvider, sectionId, isSectionTemplateCarousel, sectionTitle,
                reportableSnapshot);

        helper.setUpFooter(footer, template.getFooter());
        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(final int index,
                             @NonNull final ImageItem item,
                             @NonNull final DownloadDataProvider downloadDataProvider,
                             @NonNull final ActivityBadgeCountProvider activityBadgeCountProvider,
                             @NonNull String sectionId,
                             @NonNull String sectionTitle,
                             @NonNull final ReportableSnapshot snapshot) {
        // index selects the slot in images, so it must lie in 0 to 5 and point at a slot present
        // in the layout; the same index picks the size from IMAGE_SIZES.
        helper.setUpThumbnailImage(images[index], item,
                IMAGE_SIZES.get(index, ItemSizes.SizeType.SMALL), downloadDataProvider,
                activityBadgeCountProvider, sectionId, sectionTitle);
    }

    @Override
    protected void onViewRecycled() {
        helper.reset();
    }
}
