/*
 * Builds and binds a six-cover card with header and footer for Template 28, where some covers have
 * an overlay view. The constructor inflates the layout and fills coverHolders and overlays at
 * matching indices, counting the covers found. onBindView prepares the shared ViewHelper, sets up
 * divider, header and footer, then passes the holders and the image iterator to amortizeBinding
 * and wires the template action. setUpItem binds one image as a LARGE thumbnail and shows the
 * overlay at the same index only when an item is present.
 */
package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template28;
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
 * View Builder for Template 28
 */
final class Template28ViewBuilder extends ViewBuilder {

    private static final String TAG = FireLog.getTag(Template28ViewBuilder.class);

    /**
     * Cover frame ids in display order; their count sets the size of both view arrays.
     */
    private static final int[] IMAGE_RESOURCE_IDS = new int[]{
            R.id.c5_top_image_1,
            R.id.c5_top_image_2,
            R.id.c5_top_image_3,
            R.id.c5_top_image_4,
            R.id.c5_top_image_5,
            R.id.c5_top_image_6
    };
    /**
     * Indexed in parallel with IMAGE_RESOURCE_IDS, so it must be at least as long; the -1 entries
     * equal View.NO_ID, for which findViewById returns null, leaving covers 2, 4 and 6 without an
     * overlay.
     */
    private static final int[] OVERLAY_IDS = new int[]{
            R.id.c5_top_overlay_1, -1,
            R.id.c5_top_overlay_3, -1,
            R.id.c5_top_overlay_5, -1
    };

    /**
     * Unlike the packed array in Template 27, each slot here keeps its id's position, and missing
     * frames remain as null entries.
     */
    private final CoverHolderFrame[] coverHolders = new CoverHolderFrame[IMAGE_RESOURCE_IDS.length];
    private final View[] overlays = new View[IMAGE_RESOURCE_IDS.length];
    private final ViewHelper helper = new ViewHelper(TAG);
    private final TextView header, footer;
    private final View divider;
    private final View root;
    /**
     * Counts non-null cover frames and caps the accessibility item count, so 9 items with 6 frames
     * report 6.
     */
    private int itemViewCount;

    public Template28ViewBuilder(ViewGroup parent) {
        root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_28, parent, false);
        divider = root.findViewById(R.id.top_divider);
        header = root.findViewById(R.id.header);
        footer = root.findViewById(R.id.footer);

        // Covers and overlays are looked up with the same index, keeping overlays[i] paired with
        // coverHolders[i].
        for (int i = 0; i < IMAGE_RESOURCE_IDS.length; i++) {
            coverHolders[i] = root.findViewById(IMAGE_RESOURCE_IDS[i]);
            overlays[i] = root.findViewById(OVERLAY_IDS[i]);
            itemViewCount = coverHolders[i] != null ? itemViewCount + 1 : itemViewCount;
        }
    }

    @Override
    public void onBindView(Template template, ImageLoader imageLoader,
            TextColorProvider textColorProvider,
            TextColorProvider subTextColorProvider, ActionExecutor actionExecutor,
            DownloadDataProvider downloadDataProvider,
            ActivityBadgeCountProvider activityBadgeCountProvider,
            String contentId, boolean isSelected, String resourceType,
            boolean isAccessibilityEnabled, ReportableSnapshot snapshot) {
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        // The cast throws ClassCastException if a template of another type reaches this builder.
        Template28 template28 = (Template28) template;
        helper.withTemplate(template28)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(template28.getHeader(),
                        Math.min(itemViewCount, template28.getItemCount()),
                        isAccessibilityEnabled)
                .withSnapshot(snapshot)
                .prepare();

        helper.setUpTopDivider(divider);
        helper.setUpTitle(header, template28.getHeader());
        // Header and footer both come from the template and are set up after prepare.
        helper.setUpFooter(footer, template28.getFooter());

        // Holders are passed with their original positions, so setUpItem's index matches
        // IMAGE_RESOURCE_IDS and OVERLAY_IDS.
        amortizeBinding(root, coverHolders, template28.getImages().iterator(),
                downloadDataProvider, activityBadgeCountProvider, contentId, isSelected,
                resourceType, snapshot);
        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(int i, ImageItem item,
            DownloadDataProvider downloadDataProvider,
            ActivityBadgeCountProvider activityBadgeCountProvider, String contentId,
            String resourceType, ReportableSnapshot snapshot) {

        helper.setUpThumbnailImage(
                coverHolders[i], item, ItemSizes.SizeType.LARGE, downloadDataProvider, activityBadgeCountProvider,
                contentId, resourceType);
        // A null item hides the paired overlay, so an empty slot never keeps an overlay from an
        // earlier bind.
        helper.setViewsVisible(item != null, overlays[i]);
    }

    @Override
    protected void onViewRecycled() {
        // Resetting the shared helper keeps settings from this bind out of the next one.
        helper.reset();
    }

    @Override
    public View getView() {
        return root;
    }
}
