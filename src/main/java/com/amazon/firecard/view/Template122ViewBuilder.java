package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.DescriptiveImageTemplate;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.extractor.ImageDimensions;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

/**
 * A ViewHolder that renders instances of a single type of {@link Template}
 */
public class Template122ViewBuilder extends ViewBuilder {

    private static final String TAG = FireLog.getTag(Template122ViewBuilder.class);

    private ViewHelper helper;

    private final View root;
    private final TextView primaryTextView;
    private final CoverHolderFrame coverHolderFrame;

    /**
     * Instantiates a new ViewHolder with a root view.
     * Note: all fine grain views are cached by default.
     *
     * @param parent           The {@link ViewGroup}, in which the
     *                         resulting View will be contained, from which we should take the {@link Context}.
     */
    public Template122ViewBuilder(ViewGroup parent) {
        helper = new ViewHelper(TAG);

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        root = inflater.inflate(R.layout.carousel_up_next_1l_wrapping_item_old, parent, false);

        coverHolderFrame = (CoverHolderFrame) root.findViewById(R.id.item_holder);
        primaryTextView = (TextView) root.findViewById(R.id.primary_text);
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

        // Any DescriptiveImageTemplate is accepted, not only one concrete template class.
        if (!(template instanceof DescriptiveImageTemplate)) {
            RuntimeUtils.warnOrDie(TAG, "Unsupported template, cannot build View");
            return;
        }

        final DescriptiveImageTemplate descriptiveImageTemplate = (DescriptiveImageTemplate) template;
        // Only the first image is used. The template must hold at least one image, and that image
        // must be a DescriptiveImageItem, or this line throws.
        final DescriptiveImageItem descriptiveImageItem = (DescriptiveImageItem) descriptiveImageTemplate.getImages()
                .get(0);
        // The secondary and tertiary texts of the item are never shown by this builder.
        final String primaryText = descriptiveImageItem.getPrimaryText();

        // An accessibility count of 0 is passed, the same as the other single-item builders.
        helper.withTemplate(descriptiveImageTemplate)
                .withActionExecutor(actionExecutor)
                .withImageLoader(imageLoader)
                .withAccessibilityInfo(0, a11yEnabled)
                .withSnapshot(reportableSnapshot)
                .prepare();

        // The same dimension is passed for both sides, so the requested image is square.
        helper.setUpThumbnailImage(coverHolderFrame, descriptiveImageItem, ViewHelper.ImageSize.LARGE,
                ImageDimensions.LIBRARY_PRIMARY_ROW_SQUARE_IMAGE,
                ImageDimensions.LIBRARY_PRIMARY_ROW_SQUARE_IMAGE, downloadDataProvider, badgeCountProvider,
                containerName, impressionId, 0);

        helper.setText(primaryTextView, primaryText);
    }

    @Override
    protected void onViewRecycled() {
        // Clears the helper's per-bind state so a recycled view starts from scratch on the next
        // bind.
        helper.reset();
    }

    /**
     * Left empty because this builder binds its single item directly in onBindView.
     */
    @Override
    protected void setUpItem(int index, ImageItem imageItem, DownloadDataProvider downloadDataProvider,
                             ActivityBadgeCountProvider badgeCountProvider, String containerName,
                             String impressionId, ReportableSnapshot reportableSnapshot) {
    }
}
