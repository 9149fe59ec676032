package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template11;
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
final class Template11ViewBuilder extends ViewBuilder {

    private static final String TAG = FireLog.getTag(Template11ViewBuilder.class);

    private final View root;
    private final View divider;
    private final TextView header;
    private final TextView footer;
    /**
     * The position in this array is the item index passed to setUpItem. Index 0 is the descriptive
     * item with the three d14 text views, and 1 to 7 are thumbnails. Reordering changes which view
     * gets the descriptive item.
     */
    private final int[] imageResourceIds = {
            R.id.d14_image_1,
            R.id.d14_image_2,
            R.id.d14_image_3,
            R.id.d14_image_4,
            R.id.d14_image_5,
            R.id.d14_image_6,
            R.id.d14_image_7,
            R.id.d14_image_8
    };
    /**
     * Parallel to imageResourceIds. A slot stays null when the inflated layout has no view with
     * that id.
     */
    private final CoverHolderFrame[] coverHolders;
    private final TextView primaryText;
    private final TextView secondaryText;
    private final TextView tertiaryText;
    private final ViewHelper helper;

    /**
     * The number of image views present in the layout.
     */
    private int itemViewCount;

    /**
     * Instantiates a new ViewHolder with a root view.
     * Note: all fine grain views are cached by default.
     *
     * @param parent The {@link ViewGroup}, in which the
     *               resulting View will be contained, from which we should take the {@link Context}.
     */
    public Template11ViewBuilder(ViewGroup parent) {
        // Field initializers run before the constructor body, so imageResourceIds is already
        // filled when its length is read here.
        coverHolders = new CoverHolderFrame[imageResourceIds.length];
        helper = new ViewHelper(TAG);

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        root = inflater.inflate(R.layout.template_11, parent, false);
        divider = root.findViewById(R.id.top_divider);
        header = (TextView) root.findViewById(R.id.header);
        footer = (TextView) root.findViewById(R.id.footer);
        primaryText = (TextView) root.findViewById(R.id.d14_primary_text);
        secondaryText = (TextView) root.findViewById(R.id.d14_secondary_text);
        tertiaryText = (TextView) root.findViewById(R.id.d14_tertiary_text);

        int index = 0;
        // Ids missing from the layout leave null slots and are not counted, so itemViewCount can
        // be below 8.
        for (index = 0; index < imageResourceIds.length; index++) {
            coverHolders[index] = (CoverHolderFrame) root.findViewById(imageResourceIds[index]);
            itemViewCount = (coverHolders[index] != null) ? itemViewCount + 1 : itemViewCount;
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

        // Callers must pass a Template11. Any other type fails this cast with a
        // ClassCastException, because nothing checks the type first.
        final Template11 template11 = (Template11) template;

        // The announced count is the smaller of views and items. For example, 8 views and 3 items
        // give 3, while 8 views and 20 items give 8.
        helper.withTemplate(template11)
                .withImageLoader(imageLoader)
                .withTextColorProvider(primaryTextColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(template11.getHeader(),
                        Math.min(itemViewCount, template11.getItemCount()),
                        a11yEnabled)
                .withSnapshot(reportableSnapshot)
                .prepare();


        helper.setUpTopDivider(divider);

        helper.setUpTitle(header, template11.getHeader());

        // Set up images and corresponding texts.
        amortizeBinding(root, coverHolders, template11.getImages().iterator(),
                downloadDataProvider, badgeCountProvider, containerName, isFirstCard, impressionId,
                reportableSnapshot);

        helper.setUpFooter(footer, template11.getFooter());

        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(int index, ImageItem imageItem, DownloadDataProvider downloadDataProvider,
                             ActivityBadgeCountProvider badgeCountProvider, String containerName,
                             String impressionId, ReportableSnapshot reportableSnapshot) {

        // The item at index 0 must be a DescriptiveImageItem, or the cast throws. Only this item
        // fills the primary, secondary and tertiary texts.
        if (index == 0) {
            // Descriptive Item.
            helper.setUpDescriptiveImageItem(coverHolders[index], primaryText, secondaryText, tertiaryText,
                    (DescriptiveImageItem) imageItem, SizeType.LARGE, downloadDataProvider,
                    badgeCountProvider, containerName, impressionId);
        } else {
            // Every non-descriptive slot is SMALL. This template has no per-index size table.
            helper.setUpThumbnailImage(coverHolders[index], imageItem, SizeType.SMALL, downloadDataProvider,
                    badgeCountProvider, containerName, impressionId);
        }

    }

    @Override
    protected void onViewRecycled() {
        // Clears the helper's per-bind state so a recycled view starts from scratch on the next
        // bind.
        helper.reset();
    }
}
