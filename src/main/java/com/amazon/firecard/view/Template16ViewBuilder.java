/*
 * Builds and binds the card view for a Template16. Its template_16 layout holds six c3 image
 * holders followed by four d1a holders, and the first d1a holder is a large descriptive item with
 * three text lines inside a D1A sub-template. The constructor inflates the layout, caches the
 * views and counts the holders it finds. onBindView configures the shared ViewHelper, fills the
 * divider, title and footer, passes the holders and the template's image iterator to
 * amortizeBinding, and attaches the card action through ViewUtils. onPostAmortization shows or
 * hides the D1A sub-template depending on whether its first holder is visible.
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
import com.amazon.firecard.template.Template16;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.utils.ViewUtils;

/**
 * View builder for {@link Template16}.
 */
final class Template16ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template16ViewBuilder.class);
    /**
     * Thumbnail sizes by holder position. Positions 2 and 5 are LARGE thumbnails, and the default
     * passed to get makes every unlisted position SMALL; for example, position 8 gives SMALL.
     * Position 6 is the descriptive holder, which setUpItem binds at LARGE directly.
     */
    private static final SparseArray<ItemSizes.SizeType> IMAGE_SIZES =
            new SparseArray<ItemSizes.SizeType>() {{
                append(2, ItemSizes.SizeType.LARGE);
                append(5, ItemSizes.SizeType.LARGE);
                append(6, ItemSizes.SizeType.LARGE);
            }};

    /**
     * Indices 0 to 5 are the c3 holders and 6 to 9 the d1a holders. Index 6 is the descriptive
     * holder that setUpItem and onPostAmortization single out.
     */
    private final int[] imageResourceIds = {
            R.id.c3_image_1, R.id.c3_image_2, R.id.c3_image_3,
            R.id.c3_image_4, R.id.c3_image_5, R.id.c3_image_6,
            R.id.d1a_image_1, R.id.d1a_image_2, R.id.d1a_image_3, R.id.d1a_image_4,
    };

    /**
     * Parallel to imageResourceIds. Missing ids leave null entries, so index 6 still refers to the
     * first d1a holder.
     */
    private final CoverHolderFrame[] coverHolders = new CoverHolderFrame[imageResourceIds.length];
    private final View root;
    private final TextView header;
    private final TextView footer;
    private final TextView primaryText;
    private final TextView secondaryText;
    private final TextView tertiaryText;
    private final View divider;
    /**
     * Container of the d1a block; its visibility follows holder 6.
     */
    private final View subTemplateD1A;
    private final ViewHelper helper;
    /**
     * Count of holders found in the layout, fixed after construction.
     */
    private int itemViewCount;

    /**
     * Initializes this builder.
     */
    public Template16ViewBuilder(final ViewGroup parent) {
        helper = new ViewHelper(TAG);
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        root = inflater.inflate(R.layout.template_16, parent, false);
        divider = root.findViewById(R.id.top_divider);
        header = (TextView) root.findViewById(R.id.header);
        footer = (TextView) root.findViewById(R.id.footer);
        primaryText = (TextView) root.findViewById(R.id.d1a_primary_text);
        secondaryText = (TextView) root.findViewById(R.id.d1a_secondary_text);
        tertiaryText = (TextView) root.findViewById(R.id.d1a_tertiary_text);

        subTemplateD1A = root.findViewById(R.id.sub_template_d_1_a);
        for (int i = 0; i < coverHolders.length; ++i) {
            coverHolders[i] = (CoverHolderFrame) root.findViewById(imageResourceIds[i]);
            // Counts only the holders the layout really contains, which caps the accessibility
            // item count.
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
        // A null template is reported through warnOrDie and nothing is bound.
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        // Throws ClassCastException if this builder is given another template type.
        Template16 t16 = (Template16) template;

        // Configures the helper before any setUp call. Accessibility sees min(holders, items),
        // e.g. 10 holders and 7 items give 7.
        helper.withTemplate(t16)
                .withImageLoader(imageLoader)
                .withTextColorProvider(colorProvider)
                .withSubTextColorProvider(secondaryTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(t16.getHeader(),
                                       Math.min(itemViewCount, t16.getItemCount()),
                                       isAccessibilityEnabled)
                .withSnapshot(snapshot)
                .prepare();

        helper.setUpTopDivider(divider);
        helper.setUpTitle(header, t16.getHeader());
        helper.setUpFooter(footer, t16.getFooter());
        amortizeBinding(root,
                        coverHolders,
                        t16.getImages().iterator(),
                        downloadDataProvider,
                        activityBadgeCountProvider,
                        activitySessionId,
                        isCurrent,
                        sessionId,
                        snapshot);
        // The card action is set through ViewUtils, with the template and executor passed
        // explicitly rather than taken from the helper.
        ViewUtils.setupTemplateAction(root, t16, actionExecutor);
    }

    @Override
    protected void onPostAmortization() {
        // The sub-template is shown only when holder 6 exists and is VISIBLE, so the whole d1a
        // block, texts included, is hidden whenever that holder is missing or not visible.
        ViewUtils.setViewVisibility(coverHolders[6] != null && coverHolders[6].getVisibility() == View.VISIBLE,
                subTemplateD1A);
    }

    @Override
    protected void setUpItem(int position,
                             final ImageItem imageItem,
                             final DownloadDataProvider downloadDataProvider,
                             final ActivityBadgeCountProvider activityBadgeCountProvider,
                             final String activitySessionId,
                             final String sessionId,
                             ReportableSnapshot snapshot) {
        // Position 6 must carry a DescriptiveImageItem or the cast throws; it is bound with the
        // d1a text views at LARGE size.
        if (position == 6) {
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
            // All other positions are thumbnails sized from IMAGE_SIZES.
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
