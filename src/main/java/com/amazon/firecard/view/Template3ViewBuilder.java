/*
 * Builds and binds the Template3 card. The constructor inflates one of three layouts, chosen by
 * the detail layout state, and collects up to six image slots from it. onBindView configures the
 * shared ViewHelper first. It then sets the divider and title, passes the template's images to
 * contiguouslyBindItems, and finishes with the footer and the template action. setUpItem binds one
 * cell by index: slots 0 and 5 are LARGE and every other slot is SMALL. onViewRecycled resets the
 * helper, and each bind configures it again before use.
 */
package com.amazon.firecard.view;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template3;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.drawer.ExpandableTemplateLayout;
import com.amazon.firecard.view.drawer.ParentalSupervisingInflater;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

import java.util.HashMap;
import java.util.Map;

final class Template3ViewBuilder extends ViewBuilder {
    // Constants for view initialization.
    private static final String TAG = FireLog.getTag(Template3ViewBuilder.class);

    // Sizes for each item. The default is Small. Use append to override for the default values of each position.
    private static final SparseArray<ItemSizes.SizeType> IMAGE_SIZES = new SparseArray<ItemSizes.SizeType>() {{
            // Only positions 0 and 5 are entered, and setUpItem reads this with a SMALL fallback.
            // So cell 0 gives LARGE, cell 3 gives SMALL and cell 5 gives LARGE.
            ItemSizes.SizeType realSize = ItemSizes.SizeType.LARGE;
            append(0, realSize);
            append(5, realSize);
        }};

    // Layout resource IDs for each detail layout state.
    private static final Map<DetailLayoutState, Integer> LAYOUT_IDS = new HashMap<DetailLayoutState, Integer>() {{
            put(DetailLayoutState.HIDDEN, R.layout.template_3_closed);
            put(DetailLayoutState.VISIBLE_0, R.layout.template_3_open_0);
            put(DetailLayoutState.VISIBLE_1, R.layout.template_3_open_1);
        }};

    private final View root;
    private final View divider;
    private final TextView header;
    private final TextView footer;
    private final ExpandableTemplateLayout expandableLayout;
    /**
     * Slot IDs in display order, looked up by position in the constructor. The array returned by
     * getItemViewsOfType must therefore hold at most six entries, or the lookup loop runs past the
     * end of this array.
     */
    private final int[] imageResourceIds = new int[] {
            R.id.b9_image_1, R.id.b9_image_2, R.id.b9_image_3, R.id.b9_image_4, R.id.b9_image_5, R.id.b9_image_6
    };

    private final ViewHelper helper = new ViewHelper(TAG);
    /**
     * Indexed by cell number. A slot whose ID is missing from the inflated layout stays null at
     * its own position rather than being packed to the front.
     */
    private CoverHolderFrame[] coverHolders;
    /**
     * Number of non-null slots; it caps the item count reported for accessibility.
     */
    private int itemViewCount;


    public Template3ViewBuilder(ViewGroup container, DetailLayoutState layoutType) {
        // layoutType must be one of the three keys in LAYOUT_IDS. The looked-up Integer is unboxed
        // into an int, so a missing key or a null state throws NullPointerException here.
        int layoutId = LAYOUT_IDS.get(layoutType);

        this.root = ParentalSupervisingInflater.from(container.getContext()).inflate(layoutId, container, false);
        this.divider = root.findViewById(R.id.top_divider);
        this.header = (TextView) root.findViewById(R.id.header);
        this.footer = (TextView) root.findViewById(R.id.footer);
        this.expandableLayout = (ExpandableTemplateLayout) root.findViewById(R.id.expandable_layout);
        // Only the length of this array matters: the loop below overwrites every entry with the
        // view found for the matching ID in imageResourceIds.
        this.coverHolders = expandableLayout.getItemViewsOfType(CoverHolderFrame.class);

        for (int i = 0; i < coverHolders.length; i++) {
            this.coverHolders[i] = (CoverHolderFrame) root.findViewById(imageResourceIds[i]);
            // Counts only the slots that were found. For example, if one of the six IDs is absent
            // from the chosen layout, itemViewCount ends at 5.
            itemViewCount = (coverHolders[i] == null ? itemViewCount :  itemViewCount + 1);
        }
    }

    @Override
    public ExpandableTemplateLayout getExpandableLayout() {
        return expandableLayout;
    }

    @Override
    public View getView() {
        return root;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBindView(Template template, ImageLoader thumbnailLoader, TextColorProvider textColorProvider,
                           TextColorProvider subTextColorProvider, ActionExecutor actionExecutor,
                           DownloadDataProvider downloadDataProvider, ActivityBadgeCountProvider activityBadgeCountProvider,
                           String requestUUID, boolean amortize, String metricsMarketplace,
                           boolean accessibilityEnabled, ReportableSnapshot snapshot) {
        // A null template goes through warnOrDie. If that call returns instead of throwing, every
        // view is left exactly as the previous bind set it.
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        // A template of any other subtype throws ClassCastException at this cast.
        Template3 template3 = (Template3) template;
        // The helper is configured here, before the setUp calls below that use it. The
        // accessibility count is the smaller of slots and items; for example, 6 slots and 4 items
        // gives 4. Only the slots that were found are counted.
        helper
                .withTemplate(template3)
                .withImageLoader(thumbnailLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(template3.getHeader(),
                        Math.min(itemViewCount, template3.getItemCount()), accessibilityEnabled)
                .withSnapshot(snapshot)
                .prepare();
        helper.setUpTopDivider(divider);
        helper.setUpTitle(header, template3.getHeader());
        // This builder does not use the amortize argument. Images go to contiguouslyBindItems in
        // the template's iteration order, after the title is set and before the footer.
        contiguouslyBindItems(coverHolders, template3.getImages().iterator(), downloadDataProvider,
                activityBadgeCountProvider, requestUUID, metricsMarketplace, snapshot);
        helper.setUpFooter(footer, template3.getFooter());
        // The template action is attached to the root view itself, after all child views are
        // bound.
        helper.setUpTemplateAction(root);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setUpItem(int cellNumber, ImageItem item, DownloadDataProvider downloadDataProvider,
                             ActivityBadgeCountProvider activityBadgeCountProvider, String requestUUID,
                             String metricsMarketplace, ReportableSnapshot snapshot) {
        // We configured the cells to generally be small, except in cases where they're not.
        helper.setUpThumbnailImage(coverHolders[cellNumber], item, IMAGE_SIZES.get(cellNumber, ItemSizes.SizeType.SMALL),
                downloadDataProvider, activityBadgeCountProvider, requestUUID, metricsMarketplace);
    }

    /**
     * onBindView fills the helper with template-specific values on every bind, and this reset on
     * recycle pairs with that reconfiguration.
     */
    @Override
    protected void onViewRecycled() {
        helper.reset();
    }
}
