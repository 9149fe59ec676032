/*
 * Inflates template_39 and binds a Template39 into a header and sub-header, a footer and up to
 * nine image groups. The constructor turns each image id the layout holds into a Group of its
 * cover frame and whatever text views its row of TEXT_RESOURCE_IDS finds, packing the groups in id
 * order. onBindView prepares the shared ViewHelper, sets divider, header lines and footer, then
 * passes the groups and image iterator to amortizeBinding. setUpItem picks a size by packed index
 * and binds either a descriptive item with text or a bare thumbnail, and onViewRecycled resets the
 * helper.
 */
package com.amazon.firecard.view;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template39;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the view for a {@link Template39}: header lines, a footer and groups of images.
 * The first and sixth images are large and use their text views when the layout has any;
 * the rest are small thumbnails.
 */
final class Template39ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template39ViewBuilder.class);

    /**
     * Double-brace initialization builds an anonymous SparseArray subclass once per class; only
     * indices 0 and 5 map to LARGE, and setUpItem treats every other index as SMALL.
     */
    private static final SparseArray<ItemSizes.SizeType> IMAGE_SIZES = new SparseArray<ItemSizes.SizeType>() {{
        append(0, ItemSizes.SizeType.LARGE);
        append(5, ItemSizes.SizeType.LARGE);
    }};

    /**
     * Candidate image ids in group order: three d7a images, then six b9 images.
     */
    private static final int[] IMAGE_RESOURCE_IDS = new int[] {
            R.id.d7a_image_1, R.id.d7a_image_2, R.id.d7a_image_3,
            R.id.b9_image_1, R.id.b9_image_2, R.id.b9_image_3,
            R.id.b9_image_4, R.id.b9_image_5, R.id.b9_image_6
    };

    /**
     * Row i lists the text view ids for IMAGE_RESOURCE_IDS[i]; -1 equals View.NO_ID, for which
     * findViewById returns null, so only the first image can get text views.
     */
    private static final int[][] TEXT_RESOURCE_IDS = new int[][] {
            {R.id.d7a_primary_text, R.id.d7a_secondary_text, R.id.d7a_tertiary_text},
            {-1, -1, -1},
            {-1, -1, -1},
            {-1, -1, -1},
            {-1, -1, -1},
            {-1, -1, -1},
            {-1, -1, -1},
            {-1, -1, -1},
            {-1, -1, -1}
    };

    private final ViewHelper helper = new ViewHelper(TAG);

    private final View root;
    private final View divider;
    private final TextView header;
    private final TextView subHeader;
    private final TextView footer;
    /**
     * Groups packed in id order, one per image id found; its length is the number of usable slots.
     */
    private final Group[] groups;

    public Template39ViewBuilder(final ViewGroup parent) {
        root = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.template_39, parent, false);

        divider = root.findViewById(R.id.top_divider);
        header = (TextView) root.findViewById(R.id.a11_header);
        subHeader = (TextView) root.findViewById(R.id.a11_sub_header);
        footer = (TextView) root.findViewById(R.id.footer);

        // A list is used because the number of covers present is known only after the scan.
        final List<Group> groups = new ArrayList<>();
        for (int i = 0; i < IMAGE_RESOURCE_IDS.length; i++) {
            // Absent covers are skipped, which shifts later indices: with d7a_image_2 missing,
            // b9_image_4 becomes group 5 and gets the LARGE size instead of b9_image_3.
            final CoverHolderFrame cover = (CoverHolderFrame) root.findViewById(IMAGE_RESOURCE_IDS[i]);
            if (cover != null) {
                // Text ids are taken by the unpacked index i, so each cover keeps the text views
                // of its own row even after packing.
                final int[] attrIds = TEXT_RESOURCE_IDS[i];
                final TextView primary = (TextView) root.findViewById(attrIds[0]);
                final TextView secondary = (TextView) root.findViewById(attrIds[1]);
                final TextView tertiary = (TextView) root.findViewById(attrIds[2]);
                groups.add(new Group(cover, primary, secondary, tertiary));
            }
        }
        this.groups = groups.toArray(new Group[groups.size()]);
    }

    @Override
    public View getView() {
        return root;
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
        // A null template binds nothing; if warnOrDie returns, so does this method.
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }
        // Any other template type makes this cast throw ClassCastException.
        final Template39 template39 = (Template39) template;

        // All helper inputs are set and prepare() runs before the setUp calls below. The
        // accessibility count is the smaller of groups found and template items, e.g. 9 groups and
        // 6 items gives 6.
        helper.withTemplate(template39)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(
                        template39.getHeader(),
                        Math.min(groups.length, template39.getItemCount()),
                        isBuiltInAccessibilityEnabled)
                .withSnapshot(reportableSnapshot)
                .prepare();

        helper.setUpTopDivider(divider);
        // Header lines fill header and subHeader; here the footer is set before the items are
        // bound.
        helper.setUpHeader(template39.getHeaderLines(), 0, header, subHeader);
        helper.setUpFooter(footer, template39.getFooter());
        // The packed groups and the images in template order are handed over before the template
        // action is set.
        amortizeBinding(
                root,
                groups,
                template39.getImages().iterator(),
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
        final Group group = groups[index];
        if (group == null) {
            return;
        }

        // Size depends on the packed index: groups 0 and 5 are LARGE, all others SMALL.
        final ItemSizes.SizeType sizeType = IMAGE_SIZES.get(index, ItemSizes.SizeType.SMALL);
        if (sizeType == ItemSizes.SizeType.LARGE) {
            // A LARGE group with any text view is bound as descriptive, and the cast then throws
            // for an item that is not a DescriptiveImageItem; a LARGE group without text is shown
            // as a large thumbnail.
            if (group.isDescriptive()) {
                helper.setUpDescriptiveImageItem(
                        group.cover,
                        group.primary,
                        group.secondary,
                        group.tertiary,
                        (DescriptiveImageItem) item,
                        sizeType,
                        downloadDataProvider,
                        badgeCountProvider,
                        origin,
                        snapshotId);
            } else {
                helper.setUpThumbnailImage(
                        group.cover,
                        item,
                        sizeType,
                        downloadDataProvider,
                        badgeCountProvider,
                        origin,
                        snapshotId);
            }
        } else {
            // SMALL slots are always bare thumbnails, even if their group has text views.
            helper.setUpThumbnailImage(
                    group.cover,
                    item,
                    sizeType,
                    downloadDataProvider,
                    badgeCountProvider,
                    origin,
                    snapshotId);
        }
    }

    @Override
    protected void onViewRecycled() {
        helper.reset();
    }

    /**
     * One image slot: a cover frame plus up to three text views, each of which may be null.
     */
    private static class Group {
        final CoverHolderFrame cover;
        final TextView primary;
        final TextView secondary;
        final TextView tertiary;

        Group(
                final CoverHolderFrame cover,
                final TextView primary,
                final TextView secondary,
                final TextView tertiary) {
            this.cover = cover;
            this.primary = primary;
            this.secondary = secondary;
            this.tertiary = tertiary;
        }

        /**
         * True when at least one text view was found; for the rows filled with -1 all three are
         * null, so it is false.
         */
        boolean isDescriptive() {
            return primary != null || secondary != null || tertiary != null;
        }
    }
}
