/*
 * Inflates template_38 and shows up to two Template38 images as large thumbnails under a top
 * divider, with no header or footer text. The constructor packs the image frames found in the
 * layout into coverHolders and counts them in itemViewCount. onBindView prepares the shared
 * ViewHelper, sets the divider, hands the frames and image iterator to amortizeBinding, then sets
 * the template action. setUpItem binds one frame by packed index, and onViewRecycled resets the
 * helper.
 */
package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template38;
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
 * Builds the view for a {@link Template38}: images shown as large thumbnails.
 */
public final class Template38ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template38ViewBuilder.class);

    /**
     * Frame ids tried in order; coverHolders is sized from this list, so at most two images are
     * shown.
     */
    private final int[] imageResourceIds = new int[] {R.id.image_b_17_1, R.id.image_b_17_2};

    private final CoverHolderFrame[] coverHolders = new CoverHolderFrame[imageResourceIds.length];

    private final ViewHelper helper = new ViewHelper(TAG);

    private final View root;
    private final View divider;

    /**
     * Number of image frames found in the layout, from 0 to 2.
     */
    private int itemViewCount;

    public Template38ViewBuilder(final ViewGroup parent) {
        root = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_38, parent, false);
        divider = root.findViewById(R.id.top_divider);
        // j is the next free slot, so found frames are packed at the front: if only image_b_17_2
        // exists it goes into slot 0.
        for (int i = 0, j = 0; i < imageResourceIds.length; i++) {
            final CoverHolderFrame coverHolderFrame = (CoverHolderFrame) root.findViewById(imageResourceIds[i]);
            if (coverHolderFrame != null) {
                coverHolders[j++] = coverHolderFrame;
                itemViewCount += 1;
            }
        }
    }

    @Override
    public View getView() {
        return root;
    }

    /**
     * Gives the first packed frame, which is null when the layout holds neither image id.
     */
    public CoverHolderFrame getCoverHolderFrame() {
        return coverHolders[0];
    }

    @Override
    public void onBindView(
            final Template template,
            final ImageLoader imageLoader,
            final TextColorProvider textColorProvider,
            final TextColorProvider subTextColorProvider,
            final ActionExecutor actionExecutor,
            final DownloadDataProvider downloadDataProvider,
            final ActivityBadgeCountProvider badgeCountProvider,
            final String origin,
            boolean shouldTrackMetrics,
            final String snapshotId,
            final boolean isBuiltInAccessibilityEnabled,
            final ReportableSnapshot reportableSnapshot) {
        // With a null template nothing is bound; the method returns if warnOrDie does not throw.
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }
        // Any other template type makes this cast throw ClassCastException.
        final Template38 template38 = (Template38) template;

        // No header text is passed because this layout has no title view; the item count is the
        // smaller of frames and items, so 2 frames and 5 images gives 2.
        helper.withTemplate(template38)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo("", Math.min(itemViewCount, template38.getItemCount()), isBuiltInAccessibilityEnabled)
                .withSnapshot(reportableSnapshot)
                .prepare();

        helper.setUpTopDivider(divider);
        // The packed frames and the images in template order are handed over after the divider and
        // before the template action.
        amortizeBinding(
                root,
                coverHolders,
                template38.getImages().iterator(),
                downloadDataProvider,
                badgeCountProvider,
                origin,
                shouldTrackMetrics,
                snapshotId,
                reportableSnapshot);
        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(
            final int index,
            final ImageItem item,
            final DownloadDataProvider downloadDataProvider,
            final ActivityBadgeCountProvider badgeCountProvider,
            final String origin,
            final String snapshotId,
            final ReportableSnapshot reportableSnapshot) {
        // Every slot uses the LARGE size whatever its index, and the item is bound as a plain
        // image, so no text is shown.
        helper.setUpThumbnailImage(
                coverHolders[index],
                item,
                ItemSizes.SizeType.LARGE,
                downloadDataProvider,
                badgeCountProvider,
                origin,
                snapshotId);
    }

    @Override
    protected void onViewRecycled() {
        // Clears the state the reused helper kept from the last bind.
        helper.reset();
    }
}
