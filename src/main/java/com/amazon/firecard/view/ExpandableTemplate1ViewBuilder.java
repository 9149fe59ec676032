/*
 * Builds and binds the view for an expandable template whose layout variant is fixed when the
 * builder is constructed. detailStateForSelection maps a selection index to a DetailLayoutState.
 * The constructor takes such a state, inflates the matching layout and caches the divider, header,
 * footer, expandable layout and its cover-holder slots. onBindView configures a per-builder
 * ViewHelper with the template and providers, then sets up the divider, title, items and footer
 * and wires the template action. setUpItem binds one slot, and onViewRecycled resets the helper so
 * the same views can be bound again.
 */
package com.amazon.firecard.view;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ExpandableTemplate1;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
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
import java.util.NavigableMap;
import java.util.TreeMap;

/// This is the view builder for the template: 37 (ExpandableTemplate1).
public final class ExpandableTemplate1ViewBuilder extends ViewBuilder {
    /**
     * Shared by the ViewHelper and by the null-template warning.
     */
    private static final String TAG = FireLog.getTag(ExpandableTemplate1ViewBuilder.class);

    /**
     * Each key marks the lowest selection of a range. Because lookups use floorEntry, a key covers
     * every selection up to the next key, and the HIDDEN entries at -1 and 6 bracket the two
     * visible ranges.
     */
    private static final NavigableMap<Integer, DetailLayoutState> DETAIL_STATES =
            new TreeMap<Integer, DetailLayoutState>() {
                {
                    put(-1, DetailLayoutState.HIDDEN);
                    put(0, DetailLayoutState.VISIBLE_0);
                    put(2, DetailLayoutState.VISIBLE_1);
                    put(6, DetailLayoutState.HIDDEN);
                }
            };

    /**
     * Every state passed to the constructor must be a key here. A missing or null state makes get
     * return null, and unboxing that into the int layoutId throws.
     */
    private static final Map<DetailLayoutState, Integer> LAYOUT_IDS =
            new HashMap<DetailLayoutState, Integer>() {
                {
                    put(DetailLayoutState.HIDDEN, R.layout.expandable_template_1_closed);
                    put(DetailLayoutState.VISIBLE_0, R.layout.expandable_template_1_open_0);
                    put(DetailLayoutState.VISIBLE_1, R.layout.expandable_template_1_open_1);
                }
            };

    /**
     * Holds the per-bind configuration; it is prepared in onBindView and cleared in
     * onViewRecycled.
     */
    private final ViewHelper helper = new ViewHelper(TAG);
    private final View root;
    private final View divider;
    private final TextView header;
    private final TextView footer;
    private final ExpandableTemplateLayout expandableLayout;

    private CoverHolderFrame[] coverHolders;
    /**
     * Keyed by slot position; setUpItem falls back to SMALL for positions without an entry.
     */
    private final SparseArray<ItemSizes.SizeType> imageSizes;

    public ExpandableTemplate1ViewBuilder(final ViewGroup parent, final DetailLayoutState state) {
        final int layoutId = LAYOUT_IDS.get(state);
        // Inflated with attachToRoot false, so the caller must add root to a parent itself.
        root = ParentalSupervisingInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);

        divider = root.findViewById(R.id.top_divider);
        header = (TextView) root.findViewById(R.id.header);
        footer = (TextView) root.findViewById(R.id.footer);
        expandableLayout = (ExpandableTemplateLayout) root.findViewById(R.id.expandable_layout);

        // The slots come from whichever layout was inflated, so their count follows the chosen
        // state. That count limits the accessibility item count in onBindView.
        coverHolders = expandableLayout.getItemViewsOfType(CoverHolderFrame.class);
        imageSizes = ViewHelper.loadImageSizes(parent.getContext(), R.array.template_37_small_images, 0, R.array.template_37_large_images);
    }

    /**
     * Picks the entry with the greatest key not above the selection: -1 gives HIDDEN, 0 and 1 give
     * VISIBLE_0, 2 through 5 give VISIBLE_1, and 6 or more gives HIDDEN. The selection must be at
     * least -1, because below that floorEntry returns null and getValue throws.
     */
    public static DetailLayoutState detailStateForSelection(final int selection, final boolean hasCarouselFocus) {
        return DETAIL_STATES.floorEntry(selection).getValue();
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
    public void onBindView(final Template template, final ImageLoader imageLoader,
                           final TextColorProvider textColorProvider, final TextColorProvider subTextColorProvider,
                           final ActionExecutor actionExecutor, final DownloadDataProvider downloadDataProvider,
                           final ActivityBadgeCountProvider activityBadgeCountProvider,
                           final String templatePath, final boolean hasCarouselFocus,
                           final String activityId, final boolean shouldGiveAccessibleHints,
                           final ReportableSnapshot snapshot) {

        if (template == null) {
            // If warnOrDie returns instead of throwing, the bind stops here and the views keep
            // whatever they last showed.
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View",
                    new IllegalArgumentException());
            return;
        }

        // Any other Template subtype throws ClassCastException here.
        final ExpandableTemplate1 expandable = (ExpandableTemplate1) template;
        // The helper must be fully configured and prepared before the setUp calls below. The
        // announced item count is capped by the slots: 5 slots and 3 items give 3, while 5 slots
        // and 8 items give 5.
        helper.withTemplate(expandable)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(expandable.getHeader(),
                        Math.min(coverHolders.length, expandable.getItemCount()),
                        shouldGiveAccessibleHints)
                .withSnapshot(snapshot).prepare();
        helper.setUpTopDivider(divider);
        helper.setUpTitle(header, expandable.getHeader());
        // Passes the slot array and an iterator over the images to the base class; setUpItem below
        // is this builder's per-slot override.
        contiguouslyBindItems(coverHolders, expandable.getImages().iterator(), downloadDataProvider,
                activityBadgeCountProvider, templatePath, activityId, snapshot);
        helper.setUpFooter(footer, expandable.getFooter());
        // Wired last, on root, after the divider, title, items and footer are set up.
        helper.setUpTemplateAction(root);

    }

    /**
     * The position indexes coverHolders directly, so it must be below the slot count.
     */
    @Override
    protected void setUpItem(final int position, final ImageItem item,
                             final DownloadDataProvider downloadDataProvider,
                             final ActivityBadgeCountProvider activityBadgeCountProvider, final String templatePath,
                             final String activityId, final ReportableSnapshot snapshot) {
        // Every bound item must be a DescriptiveImageItem, and each slot uses the image size from
        // the per-slot size table, or the small size if the slot has no entry.
        helper.setUpDescriptiveImageItem(coverHolders[position], null, null, null,
                (DescriptiveImageItem) item, imageSizes.get(position, ItemSizes.SizeType.SMALL),
                downloadDataProvider, activityBadgeCountProvider,
                templatePath, activityId);
    }

    /**
     * Only the helper is reset; the inflated views and slots stay cached, so the builder can be
     * bound again with another template.
     */
    @Override
    protected void onViewRecycled() {
        helper.reset();
    }

}
