package com.amazon.firecard.view;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import java.util.List;

/**
 * ViewBuilder for Template70.
 */
final class Template70ViewBuilder extends ViewBuilder {

    /**
     * Identifies this builder in ViewHelper and warning output.
     */
    private static final String TAG = FireLog.getTag(Template70ViewBuilder.class);

    /**
     * IDs for small image items.
     */
    private final int[] imageResourceIds = new int[] {
            R.id.image_1,
            R.id.image_2,
            R.id.image_3,
            R.id.image_4,
            R.id.image_5,
            R.id.image_6,
            R.id.image_7,
            R.id.image_8,
            R.id.image_9,
            R.id.image_10
    };

    /**
     * Small image items.
     */
    private final CoverHolderFrame[] images =
            new CoverHolderFrame[imageResourceIds.length];
    /**
     * Root {@link View}.
     */
    private final View root;
    /**
     * {@link ViewHelper}.
     */
    private final ViewHelper helper;
    /**
     * Top divider view.
     */
    private final View divider;
    /**
     * Header text view.
     */
    private final TextView header;
    /**
     * Footer text view.
     */
    private final TextView footer;
    /**
     * The {@link ItemSizes.SizeType} to use when setting thumbnails for each image.
     */
    private final SparseArray<ItemSizes.SizeType> imageSizes;
    /**
     * The number of {@link CoverHolderFrame}s in this object's layout.
     */
    private int itemViewCount;

    /**
     * Creates the view builder.
     *
     * @param parent the parent {@link ViewGroup}.
     */
    Template70ViewBuilder(final ViewGroup parent) {
        // The helper is created once and reused across binds; onViewRecycled resets it.
        helper = new ViewHelper(TAG);
        root = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.template_70, parent, false);
        divider = root.findViewById(R.id.top_divider);
        header = (TextView) root.findViewById(R.id.header);
        footer = (TextView) root.findViewById(R.id.footer);
        for (int i = 0; i < imageResourceIds.length; i += 1) {
            images[i] = (CoverHolderFrame) root.findViewById(imageResourceIds[i]);
            // Counts every frame found in the layout, wherever it sits in the ID order.
            itemViewCount = images[i] != null ? itemViewCount + 1 : itemViewCount;
        }

        // Per-index thumbnail sizes from the template_70_large_images resource; indexes not listed
        // fall back to SMALL when binding.
        imageSizes =
                ViewHelper.loadImageSizes(parent.getContext(),
                0, 0, R.array.template_70_large_images);
    }

    @Override
    public View getView() {
        return root;
    }

    /**
     * Binds the data to CardView. This can be called multiple times with different data to render
     * onscreen.
     * @param t                        The {@link Template} to render.
     * @param imageLoader              The {@link ImageLoader} used for image fetching.
     * @param textColorProvider        The primary {@link TextColorProvider} to use.
     * @param subTextColorProvider     The secondary {@link TextColorProvider} to use.
     * @param actionExecutor           The {@link ActionExecutor} to use when carrying out custom
     *                                 actions.
     * @param downloadDataProvider     The {@link DownloadDataProvider} to use for loading images.
     * @param activityBadgeCountProvider The {@link ActivityBadgeCountProvider} instance used for
     *                                 checking notification counts for associated apps.
     * @param tag                      The tag passed on to thumbnail setup.
     * @param compactUi                Whether the UI is compact.
     * @param redirectId               The identifier passed on to thumbnail setup.
     * @param accessibilityEnabled     Whether accessibility is enabled.
     * @param reportableSnapshot       The optional {@link ReportableSnapshot} used
     *                                 for reporting.
     */
    @Override
    public void onBindView(final Template t,
                           final ImageLoader imageLoader,
                           final TextColorProvider textColorProvider,
                           final TextColorProvider subTextColorProvider,
                           final ActionExecutor actionExecutor,
                           final DownloadDataProvider downloadDataProvider,
                           final ActivityBadgeCountProvider activityBadgeCountProvider,
                           final String tag,
                           final boolean compactUi,
                           final String redirectId,
                           final boolean accessibilityEnabled,
                           final ReportableSnapshot reportableSnapshot) {
        // Only a template with ID 70 is bound; anything else, including null, is warned about and
        // leaves the views as they were.
        if (t == null || t.getTemplateId() != 70) {
            RuntimeUtils.warnOrDie(TAG, "Can only bind a Template70.");
            return;
        }

        helper.withTemplate(t)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(
                        Math.min(itemViewCount, t.getItemCount()),
                        accessibilityEnabled)
                .withSnapshot(reportableSnapshot)
                .prepare();

        helper.setUpTopDivider(divider);
        // No header text is passed here.
        helper.setUpTitle(header);
        helper.setUpFooter(footer, t.getFooter());
        helper.setUpTemplateAction(root);

        // This local shadows the field, so the frames are read through this.images in the loop.
        final List<? extends ImageItem> images = t.getImages();

        // Stop at the first frame missing from the layout.
        for (int i = 0; i < this.images.length; i++) {
            final CoverHolderFrame frame = this.images[i];
            // Frames after the first missing one are never bound or hidden.
            if (frame == null) {
                break;
            }

            // Clear any previously bound image.
            frame.getSmallCoverStateContainer().getCoverImageView().setImageDrawable(null);

            // Frames beyond the template's image list are hidden with GONE, so they take no space.
            if (i < images.size()) {
                final ImageItem image = images.get(i);
                // Falls back to SMALL when the index has no entry in imageSizes.
                final ItemSizes.SizeType imageSize = imageSizes.get(i, ItemSizes.SizeType.SMALL);
                helper.setUpThumbnailImage(frame, image, imageSize,
                        downloadDataProvider, activityBadgeCountProvider, tag, redirectId);
            } else {
                frame.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onViewRecycled() {
        helper.reset();
    }

    /**
     * This builder binds its frames in onBindView, so per-item setup here has nothing to do.
     */
    @Override
    protected void setUpItem(final int index,
                             final ImageItem item,
                             final DownloadDataProvider downloadDataProvider,
                             final ActivityBadgeCountProvider activityBadgeCountProvider,
                             final String tag,
                             final String redirectId,
                             final ReportableSnapshot snapshot) {
        // No-op: images are bound directly in onBindView.
    }
}
