/*
 * Builds and binds the card view for a Template15, whose template_15 layout holds nine image
 * holders: the first is shown as a large descriptive item with three text lines and the rest as
 * thumbnails. The constructor inflates the layout once and caches every view, counting the holders
 * it finds. onBindView configures the shared ViewHelper with this bind's providers, fills the
 * divider and title, and hands the holders and the template's image iterator to the base class's
 * amortizeBinding. It then sets the footer and the card-wide action. setUpItem binds one holder
 * position, and onViewRecycled resets the helper.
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
import com.amazon.firecard.template.Template15;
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
 * View builder for {@code Template15}.
 */
final class Template15ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template15ViewBuilder.class);
    /**
     * Thumbnail size per holder position. SparseArray.get with a default makes unlisted positions
     * SMALL, so get(6, SMALL) yields LARGE and get(3, SMALL) yields SMALL. Keys are appended in
     * ascending order, which suits append.
     */
    private static final SparseArray<ItemSizes.SizeType> IMAGE_SIZES =
            new SparseArray<ItemSizes.SizeType>() {{
                append(0, ItemSizes.SizeType.LARGE);
                append(6, ItemSizes.SizeType.LARGE);
            }};

    /**
     * Holder ids in binding order; index 0 is the descriptive item, and the length of 9 fixes the
     * size of coverHolders.
     */
    private final int[] imageResourceIds = {
            R.id.d8_image_1, R.id.d8_image_2, R.id.d8_image_3,
            R.id.d8_image_4, R.id.d8_image_5, R.id.d8_image_6,
            R.id.d8_image_7, R.id.d8_image_8, R.id.d8_image_9,
    };

    /**
     * Parallel to imageResourceIds. An entry stays null when the layout lacks that id, so each
     * index keeps its meaning even when holders are missing.
     */
    private final CoverHolderFrame[] coverHolders = new CoverHolderFrame[imageResourceIds.length];
    private final View root;
    private final TextView header;
    private final TextView footer;
    private final View divider;
    private final ViewHelper helper;
    private final TextView primaryText;
    private final TextView secondaryText;
    private final TextView tertiaryText;
    /**
     * Number of holders actually found in the layout; it is set in the constructor and not changed
     * afterwards.
     */
    private int itemViewCount;

    /**
     * Initializes this builder.
     */
    public Template15ViewBuilder(final ViewGroup parent) {
        helper = new ViewHelper(TAG);
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false, so the parent only supplies layout parameters and the
        // view is not added to it here.
        root = inflater.inflate(R.layout.template_15, parent, false);
        divider = root.findViewById(R.id.top_divider);
        header = (TextView) root.findViewById(R.id.header);
        footer = (TextView) root.findViewById(R.id.footer);
        primaryText = (TextView) root.findViewById(R.id.d8_primary_text);
        secondaryText = (TextView) root.findViewById(R.id.d8_secondary_text);
        tertiaryText = (TextView) root.findViewById(R.id.d8_tertiary_text);

        for (int i = 0; i < coverHolders.length; ++i) {
            coverHolders[i] = (CoverHolderFrame) root.findViewById(imageResourceIds[i]);
            // Only non-null holders are counted, so a layout with fewer holders reports a smaller
            // item count for accessibility.
            itemViewCount = coverHolders[i] != null ? itemViewCount + 1: itemViewCount;
        }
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
        // A null template is reported through warnOrDie and the bind stops, leaving the views as
        // they were.
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }
        // The cast throws ClassCastException if a different template type is passed to this
        // builder.
        Template15 t15 = (Template15) template;

        // The helper is reconfigured on every bind before any setUp call. The accessibility count
        // is the smaller of holders and template items, e.g. 9 holders and 5 items give 5.
        helper.withTemplate(t15)
                .withImageLoader(imageLoader)
                .withTextColorProvider(colorProvider)
                .withSubTextColorProvider(secondaryTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(t15.getHeader(),
                                       Math.min(itemViewCount, t15.getItemCount()),
                                       isAccessibilityEnabled)
                .withSnapshot(snapshot)
                .prepare();

        helper.setUpTopDivider(divider);
        helper.setUpTitle(header, t15.getHeader());
        amortizeBinding(root,
                        coverHolders,
                        t15.getImages().iterator(),
                        downloadDataProvider,
                        activityBadgeCountProvider,
                        activitySessionId,
                        isCurrent,
                        sessionId,
                        snapshot);
        helper.setUpFooter(footer, t15.getFooter());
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
        // Position 0 must carry a DescriptiveImageItem or the cast throws; it is bound with the
        // three text views at LARGE size.
        if (position == 0) {
            helper.setUpDescriptiveImageItem(coverHolders[position],
                                             primaryText,
                                             secondaryText,
                                             tertiaryText,
                                             (DescriptiveImageItem) imageItem,
                                             ItemSizes.SizeType.LARGE,
                                             downloadDataProvider,
                                             activityBadgeCountProvider,
                                             activitySessionId,
                                             sessionId);
        } else {
            // Every other position becomes a thumbnail sized from IMAGE_SIZES.
            helper.setUpThumbnailImage(coverHolders[position],
                                       imageItem,
                                       IMAGE_SIZES.get(position, ItemSizes.SizeType.SMALL),
                                       downloadDataProvider,
                                       activityBadgeCountProvider,
                                       activitySessionId,
                                       sessionId);
        }
    }

    @Override
    protected void onViewRecycled() {
        // Resets the helper that onBindView configured.
        helper.reset();
    }
}
