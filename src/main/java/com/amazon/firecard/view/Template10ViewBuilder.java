package com.amazon.firecard.view;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template10;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes.SizeType;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

/**
 * A ViewHolder that renders instances of a single type of {@link Template}
 */
final class Template10ViewBuilder extends ViewBuilder {

    private static final String TAG = FireLog.getTag(Template10ViewBuilder.class);

    private final View root;
    private final View divider;
    private final TextView header;
    private final TextView footer;
    /**
     * The position in this array is the item index passed to setUpItem. Index 0 is the descriptive
     * d1a item, indices 1 to 6 are the B4 images, and 7 to 9 are the remaining d1a images.
     * Reordering it changes which slot is descriptive, which slots IMAGE_SIZES makes large, and
     * firstB4ItemIndex.
     */
    private final int[] imageIds = {
            R.id.d1a_image_1,
            R.id.b4_image_1,
            R.id.b4_image_2,
            R.id.b4_image_3,
            R.id.b4_image_4,
            R.id.b4_image_5,
            R.id.b4_image_6,
            R.id.d1a_image_2,
            R.id.d1a_image_3,
            R.id.d1a_image_4
    };
    private final ViewHelper helper;

    /**
     * Parallel to imageIds. A slot stays null when the inflated layout has no view with that id.
     */
    private final CoverHolderFrame[] images;
    private final TextView primaryText;
    private final TextView secondaryText;
    private final TextView tertiaryText;
    private final View subTemplateB4;

    /**
     * The number of image views present in the layout.
     */
    private int itemViewCount;

    /**
     * The index into {@link #images} that corresponds to the first item of B4.
     */
    private int firstB4ItemIndex;

    /**
     * Stores the {@link SizeType} to be used for images at specific indices; all others are small.
     */
    private static final SparseArray<SizeType> IMAGE_SIZES = new SparseArray<SizeType>() {
        {
            // Keys are positions in imageIds. With the current order, 3 and 6 are b4_image_3 and
            // b4_image_6. Index 0 never reaches this lookup because setUpItem sizes it LARGE
            // itself.
            final SizeType large = SizeType.LARGE;
            append(3, large);
            append(6, large);
        }
    };

    /**
     * Instantiates a new ViewHolder with a root view.
     * Note: all fine grain views are cached by default.
     *
     * @param parent The {@link ViewGroup}, in which the
     *               resulting View will be contained, from which we should take the {@link Context}.
     */
    public Template10ViewBuilder(ViewGroup parent) {
        // Field initializers run before the constructor body, so imageIds is already filled and
        // its length is known here.
        images = new CoverHolderFrame[imageIds.length];
        helper = new ViewHelper(TAG);

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        root = inflater.inflate(R.layout.template_10, parent, false);
        divider = root.findViewById(R.id.top_divider);
        header = (TextView) root.findViewById(R.id.header);
        footer = (TextView) root.findViewById(R.id.footer);
        primaryText = (TextView) root.findViewById(R.id.d1a_primary_text);
        secondaryText = (TextView) root.findViewById(R.id.d1a_secondary_text);
        tertiaryText = (TextView) root.findViewById(R.id.d1a_tertiary_text);
        subTemplateB4 = root.findViewById(R.id.sub_template_b_4);

        int index = 0;
        // i and index advance together, so index always equals i. Both only size and walk the
        // arrays.
        for (int i = 0, len = imageIds.length; i < len; i++, index++) {
            images[index] = (CoverHolderFrame) root.findViewById(imageIds[index]);
            // Only ids found in the layout are counted, so itemViewCount can be below
            // imageIds.length.
            itemViewCount = (images[index] != null) ? itemViewCount + 1 : itemViewCount;
            // With the current imageIds order this ends at 1. It stays 0 if b4_image_1 is not in
            // the array.
            firstB4ItemIndex = (imageIds[index] == R.id.b4_image_1) ? index : firstB4ItemIndex;
        }
    }

    /**
     * Exposes the root view of this ViewHolder.
     *
     * @return The root View.
     */
    @Override
    public View getView() {
        return root;
    }

    /**
     * Renders and populates all Views in the ViewHolder with the data from the given {@link Template}.
     *
     * @param template                 The Template with the data to render in this ViewHolder.
     * @param imageLoader              The ImageLoader used to download and decode bitmaps.
     * @param primaryTextColorProvider The TextColorProvider for the primary text in the Template.
     * @param subTextColorProvider     The TextColorProvider for the sub text in the Template.
     * @param actionExecutor           The {@link ActionExecutor} for handling click actions in this View.
     * @param downloadDataProvider     The {@link DownloadDataProvider} for providing download statuses and progress of
     *                                 Fire App's managed downloads.
     * @param badgeCountProvider       The {@link ActivityBadgeCountProvider} for the items' badge counts.
     * @param containerName            The container name enclosing the rendered Template.
     * @param isFirstCard              true if this card is the first in the set.
     * @param impressionId             The impression ID assigned to this Template.
     * @param a11yEnabled              Boolean indicating whether accessibility is enabled or not.
     * @param reportableSnapshot       The snapshot the view reports to.
     */
    @Override
    public void onBindView(Template template, ImageLoader imageLoader, TextColorProvider primaryTextColorProvider,
                           TextColorProvider subTextColorProvider, ActionExecutor actionExecutor,
                           DownloadDataProvider downloadDataProvider, ActivityBadgeCountProvider badgeCountProvider,
                           String containerName, boolean isFirstCard, String impressionId, boolean a11yEnabled,
                           ReportableSnapshot reportableSnapshot) {
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        // Callers must pass a Template10. Any other type fails this cast with a
        // ClassCastException, because nothing checks the type first.
        final Template10 template10 = (Template10) template;

        // The announced count is capped by both sides. For example, 10 views and 12 items give 10,
        // while 10 views and 4 items give 4.
        helper.withTemplate(template10)
                .withImageLoader(imageLoader)
                .withTextColorProvider(primaryTextColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(template10.getHeader(),
                        Math.min(itemViewCount, template10.getItemCount()),
                        a11yEnabled)
                .withSnapshot(reportableSnapshot)
                .prepare();

        helper.setUpTopDivider(divider);

        helper.setUpTitle(header, template10.getHeader());

        // Set up images and corresponding texts.
        amortizeBinding(root, images, template10.getImages().iterator(),
                downloadDataProvider, badgeCountProvider, containerName, isFirstCard, impressionId,
                reportableSnapshot);

        helper.setUpFooter(footer, template10.getFooter());

        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(int index, ImageItem imageItem, DownloadDataProvider downloadDataProvider,
                             ActivityBadgeCountProvider badgeCountProvider, String containerName,
                             String impressionId, ReportableSnapshot reportableSnapshot) {
        // The item at index 0 must be a DescriptiveImageItem, or the cast throws. It also fills
        // the three d1a text views.
        if (index == 0) {
            // Descriptive Item.
            helper.setUpDescriptiveImageItem(images[index], primaryText, secondaryText, tertiaryText,
                    (DescriptiveImageItem) imageItem, SizeType.LARGE, downloadDataProvider,
                    badgeCountProvider, containerName, impressionId);
        } else {
            // Any index without a key falls back to SMALL. For example, index 3 gives LARGE and
            // index 2 gives SMALL.
            SizeType sizeType = IMAGE_SIZES.get(index, SizeType.SMALL);
            helper.setUpThumbnailImage(images[index], imageItem, sizeType, downloadDataProvider,
                    badgeCountProvider, containerName, impressionId);
        }

        // Sub-template B4 is visible only if its first item is visible.
        if (index == firstB4ItemIndex) {
            // This reads the visibility that the setup call above just gave the image, so it must
            // stay after that call. A hidden first B4 image hides the whole sub-template.
            helper.setViewsVisible(images[index].getVisibility() == View.VISIBLE, subTemplateB4);
        }
    }

    @Override
    protected void onViewRecycled() {
        helper.reset();
    }
}
