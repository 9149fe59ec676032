/*
 * Builds and binds the twelve-slot image view for a Template30. The constructor inflates the
 * layout once and caches the divider, header, footer, cover slots and overlay views, and
 * onBindView later fills them from a template. Binding prepares the shared ViewHelper, sets up the
 * divider, header and footer, and hands the image iterator and slot array to amortizeBinding. It
 * then attaches the template action to the root. Per slot, setUpItem also toggles overlays and the
 * two row sub-templates, and onViewRecycled resets the helper so the cached views can be bound
 * again.
 */
package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template30;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

final class Template30ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template30ViewBuilder.class);
    private final View root;
    private final View divider;
    private final TextView header;
    private final TextView footer;
    /**
     * Indexed in parallel with IMAGE_RESOURCE_IDS; a slot stays null when its id is not found in
     * the inflated layout.
     */
    private final CoverHolderFrame[] coverHolders;
    private final View[] overlays;
    /**
     * Number of slots actually found in the layout, used to cap the item count reported for
     * accessibility.
     */
    private int itemViewCount;
    /**
     * Positions in IMAGE_RESOURCE_IDS of the first top and first bottom image, 0 and 6 with the
     * current table; either stays 0 if its id is absent from the array.
     */
    private int firstTopItemIndex;
    private int firstBottomItemIndex;
    private final View subTemplateC5Top;
    private final View subTemplateC5Bottom;

    /**
     * Array order defines the slot index used everywhere else: indices 0 to 5 are the top row and
     * 6 to 11 the bottom row.
     */
    private static final int[] IMAGE_RESOURCE_IDS = {R.id.c5_top_image_1, R.id.c5_top_image_2,
                                              R.id.c5_top_image_3, R.id.c5_top_image_4, R.id.c5_top_image_5,
                                              R.id.c5_top_image_6, R.id.c5_bottom_image_1, R.id.c5_bottom_image_2,
                                              R.id.c5_bottom_image_3, R.id.c5_bottom_image_4, R.id.c5_bottom_image_5,
                                              R.id.c5_bottom_image_6
    };

    /**
     * Parallel to IMAGE_RESOURCE_IDS and must keep the same length and order, since the
     * constructor reads both with one index; -1 marks a slot that has no overlay id.
     */
    private static final int[] OVERLAY_IDS = {R.id.c5_top_overlay_1, -1, R.id.c5_top_overlay_3,
                                   -1, R.id.c5_top_overlay_5, -1, -1, R.id.c5_bottom_overlay_2,
                                   -1, R.id.c5_bottom_overlay_4, -1, R.id.c5_bottom_overlay_6
    };



    private final ViewHelper helper = new ViewHelper(TAG);

    public Template30ViewBuilder(final ViewGroup container) {
        root = LayoutInflater.from(container.getContext()).inflate(R.layout.template_30, container, false);
        divider = root.findViewById(R.id.top_divider);
        header = (TextView) root.findViewById(R.id.header);
        footer = (TextView) root.findViewById(R.id.footer);

        coverHolders = new CoverHolderFrame[IMAGE_RESOURCE_IDS.length];
        overlays = new View[IMAGE_RESOURCE_IDS.length];
        for (int i = 0; i < IMAGE_RESOURCE_IDS.length; i++) {
            coverHolders[i] = (CoverHolderFrame) root.findViewById(IMAGE_RESOURCE_IDS[i]);
            overlays[i] = root.findViewById(OVERLAY_IDS[i]);
            // Only slots present in the layout are counted, so a layout with fewer image views
            // yields a smaller count.
            itemViewCount = coverHolders[i] == null ? itemViewCount : itemViewCount + 1;
            if (IMAGE_RESOURCE_IDS[i] == R.id.c5_top_image_1) {
                firstTopItemIndex = i;
            } else if (IMAGE_RESOURCE_IDS[i] == R.id.c5_bottom_image_1) {
                firstBottomItemIndex = i;
            }
        }

        subTemplateC5Top = root.findViewById(R.id.sub_template_c_5_top);
        subTemplateC5Bottom = root.findViewById(R.id.sub_template_c_5_bottom);
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(final Template template,
                           final ImageLoader imageLoader,
                           final TextColorProvider textColorProvider,
                           final TextColorProvider subtextColorProvider,
                           final ActionExecutor actionExecutor,
                           final DownloadDataProvider downloadDataProvider,
                           final ActivityBadgeCountProvider badgeCountProvider,
                           final String deviceLanguage,
                           final boolean useParallelIO,
                           final String parallelIOOwner,
                           final boolean isAccessibilityEnabled,
                           final ReportableSnapshot snapshot) {

        // warnOrDie decides whether a null template is fatal; if it returns, binding is skipped
        // and the cached views keep whatever they showed before.
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }
        // Callers must pass a Template30; any other Template subtype fails here with a
        // ClassCastException.
        final Template30 template30 = (Template30) template;

        // The helper must be prepared before the setUp calls below, which rely on the template,
        // providers and snapshot given here. The accessibility count is the smaller of slots and
        // items: 12 slots with 8 items reports 8.
        helper.withTemplate(template30)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subtextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(
                        template30.getHeader(),
                        Math.min(itemViewCount, template30.getItemCount()),
                        isAccessibilityEnabled
                )
                .withSnapshot(snapshot)
                .prepare();

        helper.setUpTopDivider(divider);
        helper.setUpTitle(header, template30.getHeader());
        helper.setUpFooter(footer, template30.getFooter());
        // Receives the whole slot array, including null entries for slots missing from the layout.
        amortizeBinding(root, coverHolders, template30.getImages().iterator(), downloadDataProvider, badgeCountProvider,
                deviceLanguage, useParallelIO, parallelIOOwner, snapshot);
        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(final int itemIndex,
                             final ImageItem imageItem,
                             final DownloadDataProvider downloadDataProvider,
                             final ActivityBadgeCountProvider badgeCountProvider,
                             final String deviceLanguage,
                             final String parallelIOOwner,
                             final ReportableSnapshot snapshot) {
        helper.setUpThumbnailImage(coverHolders[itemIndex], imageItem, ItemSizes.SizeType.LARGE,
                                   downloadDataProvider, badgeCountProvider, deviceLanguage, parallelIOOwner);
        // An overlay is shown only while its slot has an item, so a slot left without an item also
        // hides its overlay.
        helper.setViewsVisible(imageItem != null, overlays[itemIndex]);

        // Only the first slot of each row controls that row's sub-template: with the current
        // table, index 0 decides the top row and index 6 the bottom row. The check reads the
        // visibility that setUpThumbnailImage left above, so it must stay after that call; a
        // missing slot hides the row.
        if (itemIndex == firstTopItemIndex) {
            helper.setViewsVisible(coverHolders[itemIndex] != null && coverHolders[itemIndex].getVisibility() == View.VISIBLE, subTemplateC5Top);
        }
        else if (itemIndex == firstBottomItemIndex) {
            helper.setViewsVisible(coverHolders[itemIndex] != null && coverHolders[itemIndex].getVisibility() == View.VISIBLE, subTemplateC5Bottom);
        }
    }

    @Override
    protected void onViewRecycled() {
        // Resets the helper on recycle; the next onBindView prepares it again before any use.
        helper.reset();
    }
}
