/*
 * Builds a Template12 view with a fixed set of cover slots. The constructor inflates one of three
 * layouts chosen by DetailLayoutState and looks up up to eight cover frames by ID. onBindView
 * prepares a shared ViewHelper with the template and callbacks, then sets up the divider, title,
 * items, footer and template action in that order. setUpItem gives the first slot a large
 * descriptive treatment and gives the other slots thumbnails sized from IMAGE_SIZES.
 * onViewRecycled resets the helper for the next bind.
 */
package com.amazon.firecard.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template12;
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
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Template12ViewBuilder builds the view for Template 12.
 */
final class Template12ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template12ViewBuilder.class);

    /**
     * Positions 0 and 5 are LARGE, and every other position falls back to SMALL in setUpItem.
     * Position 0 never reads this table because it takes the descriptive path.
     */
    private static final SparseArray<ItemSizes.SizeType> IMAGE_SIZES = new SparseArray<ItemSizes.SizeType>() {
        {
            append(0, ItemSizes.SizeType.LARGE);
            append(5, ItemSizes.SizeType.LARGE);
        }
    };

    // Layout for each detail state.
    private static final Map<DetailLayoutState, Integer> LAYOUT_IDS = new HashMap<DetailLayoutState, Integer>() {
        {
            put(DetailLayoutState.HIDDEN, R.layout.template_12_closed);
            put(DetailLayoutState.VISIBLE_0, R.layout.template_12_open_0);
            put(DetailLayoutState.VISIBLE_1, R.layout.template_12_open_1);
        }
    };

    // Detail state by item count; these maps are built but not kept.
    static {
        new TreeMap<Integer, DetailLayoutState>() {{
            put(-1,   DetailLayoutState.HIDDEN);
            put(0,    DetailLayoutState.VISIBLE_0);
            put(1,    DetailLayoutState.VISIBLE_1);
            put(5,    DetailLayoutState.HIDDEN);
        }};
        new TreeMap<Integer, DetailLayoutState>() {{
            put(-1,   DetailLayoutState.HIDDEN);
            put(0,    DetailLayoutState.VISIBLE_0);
            put(1,    DetailLayoutState.VISIBLE_1);
            put(6,    DetailLayoutState.VISIBLE_0);
            put(8,    DetailLayoutState.HIDDEN);
        }};
    }

    /**
     * Listed in slot order, coverHolders[i] is looked up with imageResourceIds[i]. The expandable
     * layout must therefore report no more than eight cover views, or the constructor throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] imageResourceIds = new int[] {
            R.id.d5_image_1, R.id.d5_image_2, R.id.d5_image_3, R.id.d5_image_4, R.id.d5_image_5,
            R.id.d5_image_6, R.id.d5_image_7, R.id.d5_image_8 };

    /**
     * There is one helper per builder. It is configured again on each bind and cleared in
     * onViewRecycled.
     */
    private final ViewHelper helper = new ViewHelper(TAG);

    private final ExpandableTemplateLayout expandableLayout;
    private final View root;
    private final View divider;
    private final TextView header;
    private final TextView footer;
    private final TextView primaryText;
    private final TextView secondaryText;
    private final TextView tertiaryText;

    private CoverHolderFrame[] coverHolders;
    /**
     * Counts the slots whose ID was found in the inflated layout. It limits the item count
     * announced for accessibility.
     */
    private int itemViewCount;

    /**
     * Create a new instance of {@code Template12ViewBuilder}.
     * @param parent    the ViewGroup that will hold the view hierarchy
     * @param initState the initial visibility state of the template
     */
    public Template12ViewBuilder(ViewGroup parent, DetailLayoutState initState) {
        // Only HIDDEN, VISIBLE_0 and VISIBLE_1 have layouts. Any other state yields null, which
        // throws when it is unboxed to int.
        final int layoutId = LAYOUT_IDS.get(initState);
        final Context context = parent.getContext();

        root = ParentalSupervisingInflater.from(context).inflate(layoutId, parent, false);
        divider = root.findViewById(R.id.top_divider);
        header = root.findViewById(R.id.header);
        footer = root.findViewById(R.id.footer);
        primaryText = root.findViewById(R.id.d5_primary_text);
        secondaryText = root.findViewById(R.id.d5_secondary_text);
        tertiaryText = root.findViewById(R.id.d5_tertiary_text);

        expandableLayout = root.findViewById(R.id.expandable_layout);
        // This call only sets how many slots there are, because the loop below replaces every
        // element with a lookup by ID.
        coverHolders = expandableLayout.getItemViewsOfType(CoverHolderFrame.class);

        for (int i = 0; i < coverHolders.length; ++i) {
            coverHolders[i] = root.findViewById(imageResourceIds[i]);
            // For example, if three of eight IDs are missing from the chosen layout, itemViewCount
            // ends at 5.
            itemViewCount = coverHolders[i] != null ? itemViewCount + 1 : itemViewCount;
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

    @Override
    public void onBindView(Template settings, ImageLoader imageLoader, TextColorProvider textColors,
                           TextColorProvider loaderColors, ActionExecutor actionExecutor,
                           DownloadDataProvider downloadDataProvider, ActivityBadgeCountProvider badgeCountProvider,
                           String templateName, boolean isDetailsTemplate,
                           String parentTemplateId, boolean isEmbeddedInCarousel, ReportableSnapshot snapshot) {
        // Settings can be null.
        if (settings == null) {
            // Returns without touching the views, so they keep whatever an earlier bind left in
            // them.
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        // The cast requires the settings to be a Template12.
        final Template12 template = (Template12) settings;
        final List<? extends ImageItem> items = template.getImages();
        final int itemCount = template.getItemCount();

        // The accessibility count is the smaller of the slot count and the item count. For
        // example, 5 slots and 12 items announce 5.
        helper.withTemplate(template)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColors)
                .withSubTextColorProvider(loaderColors)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(template.getHeader(), Math.min(itemViewCount, itemCount), isEmbeddedInCarousel)
                .withSnapshot(snapshot)
                .prepare();

        helper.setUpTopDivider(divider);
        helper.setUpTitle(header, template.getHeader());

        // Items are bound in order into the cover slots. setUpItem below is the ViewBuilder hook
        // that configures a single slot.
        contiguouslyBindItems(coverHolders, items.iterator(), downloadDataProvider, badgeCountProvider, templateName, parentTemplateId, snapshot);

        helper.setUpFooter(footer, template.getFooter());

        helper.setUpTemplateAction(root);
    }

    // Overridden from ViewBuilder.
    @Override
    protected void setUpItem(int position, ImageItem item, DownloadDataProvider downloadDataProvider,
                             ActivityBadgeCountProvider badgeCountProvider, String templateName, String parentTemplateId, ReportableSnapshot snapshot) {
        // The first item must be a DescriptiveImageItem, and only this item fills the primary,
        // secondary and tertiary text views.
        if (position == 0) {
            helper.setUpDescriptiveImageItem(coverHolders[position], primaryText, secondaryText, tertiaryText,
                    (DescriptiveImageItem) item, ItemSizes.SizeType.LARGE, downloadDataProvider, badgeCountProvider, templateName, parentTemplateId);
        } else {
            // For example, position 5 gets LARGE and position 3 gets SMALL.
            helper.setUpThumbnailImage(coverHolders[position], item,
                    IMAGE_SIZES.get(position, ItemSizes.SizeType.SMALL), downloadDataProvider, badgeCountProvider, templateName, parentTemplateId);
        }
    }

    @Override
    protected void onViewRecycled() {
        helper.reset();
    }
}
