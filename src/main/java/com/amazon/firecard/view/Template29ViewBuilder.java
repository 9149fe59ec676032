/*
 * Builds and binds a three-cover row with a header and separators for Template 29. The constructor
 * inflates the layout, caches the cover frames and the two separators, and counts the covers
 * found. onBindView prepares the shared ViewHelper, sets up divider and title, then passes the
 * holders and image iterator to amortizeBinding and wires the template action. setUpItem binds one
 * image as a LARGE thumbnail and then sets the preceding separator's visibility from the cover's
 * resulting visibility.
 */
package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template29;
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
 * View Builder for Template 29
 */
final class Template29ViewBuilder extends ViewBuilder {

    private static final String TAG = FireLog.getTag(Template29ViewBuilder.class);

    /**
     * Three cover ids in display order; slots stay positional and missing frames are null.
     */
    private final int[] imageResourceIds = {R.id.b2_image_1, R.id.b2_image_2, R.id.b2_image_3};
    /**
     * Two separators for three covers: dividers[k] sits between cover k and cover k+1.
     */
    private final int[] dividerResourceIds = {R.id.b2_divider_1, R.id.b2_divider_2};
    private final CoverHolderFrame[] coverHolders = new CoverHolderFrame[imageResourceIds.length];
    private final View[] dividers = new View[dividerResourceIds.length];
    private final ViewHelper helper = new ViewHelper(TAG);

    private final TextView header;
    private final View divider;
    private final View root;
    /**
     * Counts non-null cover frames and caps the accessibility item count at most 3.
     */
    private int itemViewCount;

    /**
     * Package-private, unlike most of the other builders here, so only classes in this package can
     * create it.
     */
    Template29ViewBuilder(ViewGroup parent) {
        root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_29, parent, false);
        divider = root.findViewById(R.id.top_divider);
        header = root.findViewById(R.id.header);

        // Covers keep their id position, so coverHolders[i] lines up with the separator arithmetic
        // in setUpItem.
        for (int i = 0; i < imageResourceIds.length; i++) {
            coverHolders[i] = root.findViewById(imageResourceIds[i]);
            itemViewCount = coverHolders[i] != null ? itemViewCount + 1 : itemViewCount;
        }

        for (int i = 0; i < dividerResourceIds.length; i++) {
            dividers[i] = root.findViewById(dividerResourceIds[i]);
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
        Template29 template29 = (Template29) template;
        helper.withTemplate(template29)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(template29.getHeader(),
                        Math.min(itemViewCount, template29.getItemCount()),
                        isAccessibilityEnabled)
                .withSnapshot(snapshot)
                .prepare();
        helper.setUpTopDivider(divider);
        helper.setUpTitle(header, template29.getHeader());

        // Holders are passed positionally, so the index setUpItem receives matches
        // imageResourceIds.
        amortizeBinding(root, coverHolders, template29.getImages().iterator(),
                downloadDataProvider, activityBadgeCountProvider, contentId, isSelected,
                resourceType, snapshot);
        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(int i, ImageItem item,
            DownloadDataProvider downloadDataProvider,
            ActivityBadgeCountProvider activityBadgeCountProvider, String contentId,
            String resourceType, ReportableSnapshot snapshot) {
        // The thumbnail is set up first because the separator logic below reads the visibility
        // this call leaves on the cover.
        helper.setUpThumbnailImage(coverHolders[i], item, ItemSizes.SizeType.LARGE, downloadDataProvider,
                activityBadgeCountProvider, contentId, resourceType);
        // The divider before an item is shown only when that item is visible.
        if (i > 0 && i <= dividers.length) {
            // i of 1 sets dividers[0] and i of 2 sets dividers[1], while i of 0 is skipped by the
            // range check; a null cover counts as not visible, hiding its separator.
            ViewUtils.setViewVisibility(
                    coverHolders[i] != null &&
                            coverHolders[i].getVisibility() == View.VISIBLE,
                    dividers[i - 1]);
        }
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
