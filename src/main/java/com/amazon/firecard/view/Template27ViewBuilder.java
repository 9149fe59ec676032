/*
 * Builds and binds a grid of up to eight cover thumbnails under a header for Template 27. The
 * constructor inflates the layout and packs whichever cover frames exist into the front of
 * coverHolders, counting them in holderCount. onBindView prepares the shared ViewHelper, sets up
 * the divider and title, then hands the holders and the template's image iterator to
 * amortizeBinding before wiring the template action. setUpItem binds one image as a LARGE
 * thumbnail into the holder at the given index.
 */
package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template27;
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
 * View Builder for Template 27
 */
final class Template27ViewBuilder extends ViewBuilder {

    private static final String TAG = FireLog.getTag(Template27ViewBuilder.class);

    /**
     * Candidate frame ids in display order; a layout may omit some, and only the ids found are
     * used.
     */
    private final int[] itemsResourceIds = new int[]{
            R.id.b16_item_1, R.id.b16_item_2, R.id.b16_item_3, R.id.b16_item_4, R.id.b16_item_5,
            R.id.b16_item_6, R.id.b16_item_7, R.id.b16_item_8
    };

    /**
     * Sized to the candidate id count; entries past holderCount stay null.
     */
    private final CoverHolderFrame[] coverHolders = new CoverHolderFrame[itemsResourceIds.length];
    /**
     * Counts the frames actually found, and also caps the accessibility item count.
     */
    private int holderCount;
    private final ViewHelper helper = new ViewHelper(TAG);

    private final TextView header;
    private final View root;
    private final View divider;

    public Template27ViewBuilder(ViewGroup parent) {
        root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_27, parent, false);
        divider = root.findViewById(R.id.top_divider);
        header = root.findViewById(R.id.template_27_header);

        // Found holders are packed with idx rather than stored at i, so gaps close up: if the
        // third and seventh ids are missing, the six found frames fill indices 0 to 5 and indices
        // 6 and 7 stay null.
        for (int i = 0, length = itemsResourceIds.length, idx = 0; i < length; ++i) {
            CoverHolderFrame coverHolder = root.findViewById(itemsResourceIds[i]);
            if (coverHolder != null) {
                coverHolders[idx++] = coverHolder;
                ++holderCount;
            }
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
        Template27 template27 = (Template27) template;
        // The accessibility count is capped at the number of holders found. For example, 12 items
        // with 6 holders report 6.
        helper.withTemplate(template27)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(template27.getHeader(),
                        Math.min(holderCount, template27.getItemCount()),
                        isAccessibilityEnabled)
                .withSnapshot(snapshot)
                .prepare();

        // Divider and title are set up after prepare, so they use this bind's helper settings.
        helper.setUpTopDivider(divider);
        helper.setUpTitle(header, template27.getHeader());

        // The packed holder array and the template's image iterator are passed together, so holder
        // positions follow the packed order rather than the original id order.
        amortizeBinding(root, coverHolders, template27.getImages().iterator(),
                downloadDataProvider, activityBadgeCountProvider, contentId, isSelected,
                resourceType, snapshot);
        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(int i, ImageItem item,
            DownloadDataProvider downloadDataProvider,
            ActivityBadgeCountProvider activityBadgeCountProvider, String contentId,
            String resourceType, ReportableSnapshot snapshot) {

        // Index i addresses the packed array, so it refers to the i-th found frame, not the i-th
        // id in itemsResourceIds.
        helper.setUpThumbnailImage(coverHolders[i], item, ItemSizes.SizeType.LARGE, downloadDataProvider,
                activityBadgeCountProvider, contentId, resourceType);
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
