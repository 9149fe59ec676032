/*
 * Builds and binds the card view for a Template18. Its template_18 layout combines a three-image
 * d7a block, a three-image d9 block inside a D9 sub-template, and six b9 holders, below a header
 * and sub-header. The constructor turns each image holder found in the layout into a Group holding
 * that holder and, for the two slots with text, its three text views. onBindView configures the
 * shared ViewHelper, fills the divider, header lines and footer, and passes the groups with the
 * template's image iterator to amortizeBinding. setUpItem picks descriptive, large thumbnail or
 * small thumbnail binding per position, and onPostAmortization shows the D9 sub-template only when
 * its first holder is visible.
 */
package com.amazon.firecard.view;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template18;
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
 * View builder for {@code Template18}.
 */
final class Template18ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template18ViewBuilder.class);
    /**
     * Positions bound at LARGE size. SparseBooleanArray.get returns false for any other key, so
     * those positions become SMALL thumbnails.
     */
    private static final SparseBooleanArray LARGE_IMAGE_INDICES =
            new SparseBooleanArray() {{
                append(0, true);
                append(5, true);
            }};
    /**
     * Holder ids in binding order: indices 0 to 2 are d7a, 3 to 5 are d9, and 6 to 11 are b9.
     */
    private static final int[] IMAGE_RESOURCE_IDS = new int[] {
            R.id.d7a_image_1,
            R.id.d7a_image_2,
            R.id.d7a_image_3,
            R.id.d9_image_1,
            R.id.d9_image_2,
            R.id.d9_image_3,
            R.id.b9_image_1,
            R.id.b9_image_2,
            R.id.b9_image_3,
            R.id.b9_image_4,
            R.id.b9_image_5,
            R.id.b9_image_6,
    };
    // Text view ids per entry of IMAGE_RESOURCE_IDS; -1 where an image has no text.
    private static final int[][] TEXT_RESOURCE_IDS = new int[][] {
            { R.id.d7a_primary_text, R.id.d7a_secondary_text, R.id.d7a_tertiary_text },
            { -1, -1, -1 }, { -1, -1, -1 }, { -1, -1, -1 }, { -1, -1, -1 },
            { R.id.d9_primary_text, R.id.d9_secondary_text, R.id.d9_tertiary_text },
            { -1, -1, -1 }, { -1, -1, -1 }, { -1, -1, -1 }, { -1, -1, -1 },
            { -1, -1, -1 }, { -1, -1, -1 },
    };

    private final View root;
    private final View divider;
    private final TextView header;
    private final TextView subHeader;
    private final TextView footer;
    /**
     * Container of the d9 block; its visibility follows firstD9Item.
     */
    private final View subTemplateD9;
    /**
     * The holder whose visibility decides whether the D9 sub-template is shown.
     */
    private final CoverHolderFrame firstD9Item;
    /**
     * Built from the holders found, in IMAGE_RESOURCE_IDS order. When every id is present it has
     * 12 entries and no null ones.
     */
    private final Group[] groups;
    private final ViewHelper helper;

    /**
     * Initializes all view resources required by this template builder.
     */
    public Template18ViewBuilder(final ViewGroup parent) {
        helper = new ViewHelper(TAG);
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        root = inflater.inflate(R.layout.template_18, parent, false);

        divider = root.findViewById(R.id.top_divider);
        header = (TextView) root.findViewById(R.id.a11_header);
        subHeader = (TextView) root.findViewById(R.id.a11_sub_header);
        footer = (TextView) root.findViewById(R.id.footer);

        subTemplateD9 = root.findViewById(R.id.sub_template_d_9_video);
        firstD9Item = (CoverHolderFrame) root.findViewById(R.id.d9_image_1);

        List<Group> groupList = new ArrayList<>();
        for (int i = 0; i < IMAGE_RESOURCE_IDS.length; ++i) {
            CoverHolderFrame cover = (CoverHolderFrame) root.findViewById(IMAGE_RESOURCE_IDS[i]);
            // Missing holders are skipped, so groups is compacted and later groups move to lower
            // positions.
            if (cover != null) {
                // An id of -1 equals View.NO_ID, for which findViewById returns null. Groups
                // without text therefore get null text views, and isDescriptive() returns false
                // for them.
                groupList.add(new Group(cover,
                                        (TextView) root.findViewById(TEXT_RESOURCE_IDS[i][0]),
                                        (TextView) root.findViewById(TEXT_RESOURCE_IDS[i][1]),
                                        (TextView) root.findViewById(TEXT_RESOURCE_IDS[i][2])));
            }
        }
        // Sized exactly to the holders found.
        groups = groupList.toArray(new Group[groupList.size()]);
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(final Template template,
                           final ImageLoader imageLoader,
                           final TextColorProvider colorProvider,
                           final TextColorProvider secondaryTextColorProvider,
                           final ActionExecutor actionExecutor,
                           final DownloadDataProvider downloadDataProvider,
                           final ActivityBadgeCountProvider activityBadgeCountProvider,
                           final String activitySessionId,
                           final boolean isCurrent,
                           final String sessionId,
                           final boolean isAccessibilityEnabled,
                           ReportableSnapshot snapshot) {
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }
        Template18 t18 = (Template18) template;

        // The accessibility count is min(groups, items), e.g. 12 groups and 8 items give 8.
        helper.withTemplate(t18)
                .withImageLoader(imageLoader)
                .withTextColorProvider(colorProvider)
                .withSubTextColorProvider(secondaryTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(t18.getHeader(),
                                       Math.min(groups.length, t18.getItemCount()),
                                       isAccessibilityEnabled)
                .withSnapshot(snapshot)
                .prepare();


        helper.setUpTopDivider(divider);
        // Header lines starting at index 0 fill header and subHeader.
        helper.setUpHeader(t18.getHeaderLines(), 0, header, subHeader);
        helper.setUpFooter(footer, t18.getFooter());
        amortizeBinding(root,
                        groups,
                        t18.getImages().iterator(),
                        downloadDataProvider,
                        activityBadgeCountProvider,
                        activitySessionId,
                        isCurrent,
                        sessionId,
                        snapshot);

        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(int position,
                             final ImageItem imageItem,
                             final DownloadDataProvider downloadDataProvider,
                             final ActivityBadgeCountProvider activityBadgeCountProvider,
                             final String activitySessionId,
                             final String sessionId,
                             ReportableSnapshot snapshot) {
        // position indexes the compacted groups array and must be below its length.
        Group group = groups[position];
        if (group == null) {
            return;
        }

        // For example, position 0 with text views is bound descriptively at LARGE, while position
        // 7 falls to the SMALL thumbnail branch.
        if (LARGE_IMAGE_INDICES.get(position)) {
            // A large position with any text view needs a DescriptiveImageItem or the cast throws;
            // without text views it becomes a plain LARGE thumbnail.
            if (group.isDescriptive()) {
                helper.setUpDescriptiveImageItem(group.cover,
                                                 group.primary,
                                                 group.secondary,
                                                 group.tertiary,
                                                 (DescriptiveImageItem) imageItem,
                                                 ItemSizes.SizeType.LARGE,
                                                 downloadDataProvider,
                                                 activityBadgeCountProvider,
                                                 activitySessionId,
                                                 sessionId);
            } else {
                helper.setUpThumbnailImage(group.cover,
                                           imageItem,
                                           ItemSizes.SizeType.LARGE,
                                           downloadDataProvider,
                                           activityBadgeCountProvider,
                                           activitySessionId,
                                           sessionId);
            }
        } else {
            helper.setUpThumbnailImage(group.cover,
                                       imageItem,
                                       ItemSizes.SizeType.SMALL,
                                       downloadDataProvider,
                                       activityBadgeCountProvider,
                                       activitySessionId,
                                       sessionId);
        }
    }

    @Override
    protected void onPostAmortization() {
        // Hides the whole D9 sub-template when its first holder is absent or not VISIBLE.
        helper.setViewsVisible(firstD9Item != null && firstD9Item.getVisibility() == View.VISIBLE,
                               subTemplateD9);
    }

    @Override
    protected void onViewRecycled() {
        // Resets the helper that onBindView configured.
        helper.reset();
    }

    /**
     * A holder plus optional text views for one binding position; the text views are null where
     * TEXT_RESOURCE_IDS has -1.
     */
    private static class Group {
        final CoverHolderFrame cover;
        final TextView primary;
        final TextView secondary;
        final TextView tertiary;

        Group(final CoverHolderFrame cover,
              final TextView primary,
              final TextView secondary,
              final TextView tertiary) {
            this.cover = cover;
            this.primary = primary;
            this.secondary = secondary;
            this.tertiary = tertiary;
        }

        boolean isDescriptive() {
            // True when at least one text view was found, which sends a large position to
            // descriptive binding.
            return primary != null || secondary != null || tertiary != null;
        }
    }
}
