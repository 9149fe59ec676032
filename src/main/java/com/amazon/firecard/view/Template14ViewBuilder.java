/*
 * Builds the expandable Template14 card: one large descriptive image with three text lines, then a
 * group of smaller thumbnails and an optional sub-section. The constructor inflates one of three
 * layouts chosen by DetailLayoutState and fills a cover-holder array. Its first three slots are
 * the d6 images; the next are either the three portrait b6 images or the four landscape d6 images,
 * whichever the layout contains. onBindView prepares the shared ViewHelper and then binds the
 * header, items and footer. setUpItem fills one image slot, and onViewRecycled resets the helper.
 */
package com.amazon.firecard.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template14;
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
 * Handles the View construction for Template 14.
 */
final class Template14ViewBuilder extends ViewBuilder {

    private static final String TAG = FireLog.getTag(Template14ViewBuilder.class);

    /**
     * itemViewCount counts only the cover holders actually found in the inflated layout, and it
     * caps the item count given for accessibility.
     */
    private final View root;
    private final ViewHelper helper;
    private CoverHolderFrame[] coverHolders;
    private int itemViewCount;

    private final View divider;
    private final TextView header;
    private final TextView footer;

    private final ExpandableTemplateLayout expandableLayout;

    private final TextView primaryText;
    private final TextView secondaryText;
    private final TextView tertiaryText;
    private final View subTemplateB6;

    // detail layout state tables; built but not kept
    static {
        new TreeMap<Integer, DetailLayoutState>() {
            {
                put(-1, DetailLayoutState.HIDDEN);
                put(0, DetailLayoutState.VISIBLE_0);
                put(3, DetailLayoutState.VISIBLE_1);
                put(6, DetailLayoutState.HIDDEN);
            }
        };
        new TreeMap<Integer, DetailLayoutState>() {
            {
                put(-1, DetailLayoutState.HIDDEN);
                put(0, DetailLayoutState.VISIBLE_1);
                put(3, DetailLayoutState.VISIBLE_0);
                put(5, DetailLayoutState.VISIBLE_1);
                put(7, DetailLayoutState.HIDDEN);
            }
        };
    }

    /**
     * The first three slots of coverHolders always come from these ids, so slot 0 is the large
     * descriptive image and slot 3 starts the second group.
     */
    private final int[] imageResourceIds = new int[] {
            R.id.d6_image_1,
            R.id.d6_image_2,
            R.id.d6_image_3
    };

    private final int[] portraitImageResourceIds = new int[] {
            R.id.b6_image_1,
            R.id.b6_image_2,
            R.id.b6_image_3
    };

    private final int[] landscapeImageResourceIds = new int[] {
            R.id.d6_image_4,
            R.id.d6_image_5,
            R.id.d6_image_6,
            R.id.d6_image_7
    };

    /**
     * Only these three states have layouts. Any other state, or null, makes get return null, and
     * unboxing that to int in the constructor throws a NullPointerException.
     */
    private static final Map<DetailLayoutState, Integer> LAYOUT_IDS =
            new HashMap<DetailLayoutState, Integer>() {{
                put(DetailLayoutState.HIDDEN, R.layout.template_14_closed);
                put(DetailLayoutState.VISIBLE_0, R.layout.template_14_open_0);
                put(DetailLayoutState.VISIBLE_1, R.layout.template_14_open_1);
            }};

    public Template14ViewBuilder(ViewGroup parent, DetailLayoutState layoutState) {
        helper = new ViewHelper(TAG);

        // create main view
        int layoutId = LAYOUT_IDS.get(layoutState);
        root = ParentalSupervisingInflater.from(parent.getContext()).inflate(layoutId, parent, false);

        // initialize child views
        divider = root.findViewById(R.id.top_divider);
        header = root.findViewById(R.id.header);
        footer = root.findViewById(R.id.footer);
        primaryText = root.findViewById(R.id.d6_primary_text);
        secondaryText = root.findViewById(R.id.d6_secondary_text);
        tertiaryText = root.findViewById(R.id.d6_tertiary_text);
        subTemplateB6 = root.findViewById(R.id.sub_template_b_6);
        expandableLayout = root.findViewById(R.id.expandable_layout);

        // set the cover holders for the template
        coverHolders = expandableLayout.getItemViewsOfType(CoverHolderFrame.class);
        // The array from getItemViewsOfType is overwritten slot by slot, so it needs at least 6
        // slots for the portrait images or 7 for the landscape ones. Ids missing from the layout
        // leave null slots that are not counted.
        for (int i = 0; i < imageResourceIds.length; i++) {
            coverHolders[i] = root.findViewById(imageResourceIds[i]);
            itemViewCount = coverHolders[i] != null ? itemViewCount + 1 : itemViewCount;
        }

        // if the portrait images aren't in the layout, use the landscape ones
        int[] imageResourceIds = (root.findViewById(portraitImageResourceIds[0]) == null)
                ? landscapeImageResourceIds : portraitImageResourceIds;

        // The second group is offset by the field array's length, 3, not by the local array that
        // shadows its name. With every image present, the count reaches 6 for portrait layouts and
        // 7 for landscape ones.
        for (int i = 0; i < imageResourceIds.length; i++) {
            coverHolders[i + this.imageResourceIds.length] = root.findViewById(imageResourceIds[i]);
            itemViewCount = coverHolders[i + this.imageResourceIds.length] != null ? itemViewCount + 1 : itemViewCount;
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
    public void onBindView(Template template,
                           ImageLoader imageLoader,
                           TextColorProvider colorProvider,
                           TextColorProvider subtextColorProvider,
                           ActionExecutor actionExecutor,
                           DownloadDataProvider downloadDataProvider,
                           ActivityBadgeCountProvider badgeCountProvider,
                           String pfm,
                           boolean legacyWeblabEnabled,
                           String placeholderId,
                           boolean accessibilityEnabled,
                           ReportableSnapshot snapshot) {
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        // Any template other than Template14 fails this cast with a ClassCastException.
        Template14 t14 = (Template14)template;

        // prepare helper for current rendering pass
        helper.withTemplate(t14)
                .withImageLoader(imageLoader)
                .withTextColorProvider(colorProvider)
                .withSubTextColorProvider(subtextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(t14.getHeader(), Math.min(itemViewCount, t14.getItemCount()), accessibilityEnabled)
                .withSnapshot(snapshot)
                .prepare();

        // header, header divider, and footer
        helper.setUpTopDivider(divider);
        // The helper was prepared before any set-up call, so the title, items and footer all use
        // this pass's template, loaders and accessibility info. For example, a layout with 6
        // holders and a template with 9 items reports 6 for accessibility.
        helper.setUpTitle(header, t14.getHeader());
        // Items are taken in order from the template's image iterator and matched to coverHolders.
        contiguouslyBindItems(coverHolders, t14.getImages().iterator(), downloadDataProvider, badgeCountProvider,
                pfm, placeholderId, snapshot);
        helper.setUpFooter(footer, t14.getFooter());

        // template action
        helper.setUpTemplateAction(root);
    }


    @Override
    protected void setUpItem(int itemIndex, ImageItem imageItem,
                             DownloadDataProvider dataProvider, ActivityBadgeCountProvider badgeCountProvider,
                             String pfm, String placeholderId, ReportableSnapshot snapshot) {
        // Slot 0 must hold a DescriptiveImageItem, because it is cast to fill the three detail
        // texts at the LARGE size. Every other slot gets a SMALL thumbnail without text.
        if (itemIndex == 0) {
            DescriptiveImageItem item = (DescriptiveImageItem)imageItem;
            helper.setUpDescriptiveImageItem(
                    coverHolders[itemIndex], primaryText, secondaryText, tertiaryText, item,
                    ItemSizes.SizeType.LARGE, dataProvider, badgeCountProvider, pfm, placeholderId);
        }
        else {
            helper.setUpThumbnailImage(coverHolders[itemIndex], imageItem, ItemSizes.SizeType.SMALL, dataProvider,
                    badgeCountProvider, pfm, placeholderId);
        }
        // Slot 3, the first image of the second group, decides whether the B6 sub-template is
        // shown; it follows the visibility the helper left on that holder.
        if (itemIndex == imageResourceIds.length) {
            helper.setViewsVisible(coverHolders[itemIndex].getVisibility() == View.VISIBLE, subTemplateB6);
        }

        // A null item makes its holder INVISIBLE rather than GONE, so the remaining images keep
        // their places.
        if (imageItem == null) {
            coverHolders[itemIndex].setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onViewRecycled() {
        // Resets the helper when the view is recycled, matching the prepare call made in
        // onBindView.
        helper.reset();
    }
}
