/*
 * Binds a Template 13 into an expandable layout whose starting layout resource depends on the
 * initial detail state. The constructor uses LAYOUT_IDS to pick closed, open_0 or open_1, then
 * looks up the text views, the divider, the sub-template view and the cover holders. onBindView
 * prepares the ViewHelper and sets up the divider and header. It then hands the template's images
 * to the inherited contiguouslyBindItems along with the holders, sets up the footer, and attaches
 * the template action to the root. setUpItem binds item 0 with its descriptive text and every
 * later item as a small thumbnail.
 */
package com.amazon.firecard.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template13;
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
import java.util.TreeMap;

/**
 * A view builder for a Template 13.
 */
final class Template13ViewBuilder
        extends ViewBuilder {

    private static final String TAG = FireLog.getTag(Template13ViewBuilder.class);
    /**
     * Maps each detail layout state to the layout resource inflated for it; the three states used
     * here are HIDDEN, VISIBLE_0 and VISIBLE_1.
     */
    private static final Map<DetailLayoutState, Integer> LAYOUT_IDS;

    static {
        new TreeMap<Integer, DetailLayoutState>() {{
            put(-1, DetailLayoutState.HIDDEN);
            put(0, DetailLayoutState.VISIBLE_0);
            put(3, DetailLayoutState.VISIBLE_1);
            put(7, DetailLayoutState.HIDDEN);
        }};
        new TreeMap<Integer, DetailLayoutState>() {{
            put(-1, DetailLayoutState.HIDDEN);
            put(0, DetailLayoutState.VISIBLE_1);
            put(5, DetailLayoutState.VISIBLE_0);
            put(7, DetailLayoutState.HIDDEN);
        }};
        LAYOUT_IDS = new HashMap<DetailLayoutState, Integer>() {{
            put(DetailLayoutState.HIDDEN, R.layout.template_13_closed);
            put(DetailLayoutState.VISIBLE_0, R.layout.template_13_open_0);
            put(DetailLayoutState.VISIBLE_1, R.layout.template_13_open_1);
        }};
    }

    private final int[] imageResourceIds =
            {R.id.d7a_image_1, R.id.d7a_image_2, R.id.d7a_image_3};

    private final View root;
    private final View divider;
    private final TextView header;
    private final TextView footer;
    private final TextView primaryText;
    private final TextView secondaryText;
    private final TextView tertiaryText;
    private final View subTemplateB7;
    private final ExpandableTemplateLayout expandableLayout;
    /**
     * The number of holders found in the inflated layout is the upper limit on how many items can
     * be bound and announced.
     */
    private CoverHolderFrame[] coverHolders;

    private final ViewHelper helper = new ViewHelper(TAG);

    /**
     * Initializes a view builder for a Template13View.
     *
     * @param parent                The parent of the new view.
     * @param initialVisibilityState The initial vertical expansion state of the layout.
     */
    Template13ViewBuilder(ViewGroup parent, DetailLayoutState initialVisibilityState) {
        // The Integer is unboxed into an int, so any state that has no entry in LAYOUT_IDS throws
        // NullPointerException here.
        int layoutId = LAYOUT_IDS.get(initialVisibilityState);
        root = ParentalSupervisingInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        divider = root.findViewById(R.id.top_divider);
        header = (TextView)root.findViewById(R.id.header);
        footer = (TextView)root.findViewById(R.id.footer);
        primaryText = (TextView)root.findViewById(R.id.d7a_primary_text);
        secondaryText = (TextView)root.findViewById(R.id.d7a_secondary_text);
        tertiaryText = (TextView)root.findViewById(R.id.d7a_tertiary_text);
        subTemplateB7 = root.findViewById(R.id.sub_template_b_7);
        expandableLayout = (ExpandableTemplateLayout)root.findViewById(R.id.expandable_layout);
        // Every CoverHolderFrame item view found in the expandable layout is collected, in the
        // order getItemViewsOfType returns them, and setUpItem indexes into this array.
        coverHolders = expandableLayout.getItemViewsOfType(CoverHolderFrame.class);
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
    public void onBindView(Template template, ImageLoader imageLoader,
            TextColorProvider primaryTCP, TextColorProvider secondaryTCP, ActionExecutor actionExecutor, DownloadDataProvider downloadDataProvider,
            ActivityBadgeCountProvider activityBadgeCountProvider, String screenSubtitle, boolean shouldScale, String screenTitle, boolean skipAccessibilityParse, ReportableSnapshot reportableSnapshot) {
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }
        // Any template that is not a Template13 throws ClassCastException here.
        Template13 template13 = (Template13) template;

        // The accessibility count is the smaller of the holder count and the item count. For
        // example, 3 holders and 5 items give 3, and 3 holders and 2 items give 2.
        helper.withTemplate(template13).withImageLoader(imageLoader).withTextColorProvider(primaryTCP).withSubTextColorProvider(secondaryTCP)
                .withActionExecutor(actionExecutor).withAccessibilityInfo(template13.getHeader(), Math.min(coverHolders.length, template13.getItemCount()), skipAccessibilityParse).withSnapshot(reportableSnapshot).prepare();

        helper.setUpTopDivider(divider);
        helper.setUpTitle(header, template13.getHeader());

        // The template's images go in as an iterator together with the holder array, and setUpItem
        // below fills one holder for each index it is given.
        contiguouslyBindItems(coverHolders, template13.getImages().iterator(), downloadDataProvider, activityBadgeCountProvider, screenSubtitle, screenTitle, reportableSnapshot);

        helper.setUpFooter(footer, template13.getFooter());

        // The template-level action goes on the root, while the individual holders are set up
        // through setUpItem.
        helper.setUpTemplateAction(root);
    }

    @Override
    protected void setUpItem(int itemIndex, ImageItem imageItem,
                             DownloadDataProvider downloadDataProvider, ActivityBadgeCountProvider activityBadgeCountProvider, String screenSubtitle,
                             String screenTitle, ReportableSnapshot reportableSnapshot) {
        // Only the first item is cast to DescriptiveImageItem and fills the primary, secondary and
        // tertiary texts, so that item must be descriptive or a ClassCastException follows.
        if (itemIndex == 0) {
            helper.setUpDescriptiveImageItem(coverHolders[itemIndex], primaryText, secondaryText, tertiaryText, (DescriptiveImageItem) imageItem, ItemSizes.SizeType.LARGE, downloadDataProvider, activityBadgeCountProvider, screenSubtitle, screenTitle);
        } else {
            helper.setUpThumbnailImage(coverHolders[itemIndex], imageItem, ItemSizes.SizeType.SMALL, downloadDataProvider, activityBadgeCountProvider, screenSubtitle, screenTitle);
        }

        // Only when the index equals the length of the three-entry id array, which is index 3,
        // subTemplateB7 is made visible exactly when that item's holder ended up visible after
        // binding.
        if (itemIndex == imageResourceIds.length) {
            helper.setViewsVisible(coverHolders[itemIndex].getVisibility() == View.VISIBLE, subTemplateB7);
        }
    }

    @Override
    protected void onViewRecycled() {
        // Clears the helper's per-bind state so that a recycled view can be bound again.
        helper.reset();
    }
}
