/*
 * Builds and binds the card view for a Template17, a grid of up to nine rows. Each row pairs a
 * descriptive image with primary and secondary text and up to three small icons taken from the
 * item's tags. The constructor wraps each row view found in the layout in a SubViewSet and loads
 * per-position image sizes from resource arrays. onBindView configures the shared ViewHelper,
 * fills the divider, title and footer, stores the template's tagged items in a field, and calls
 * amortizeBinding with a null image iterator. setUpItem therefore reads its data from that field
 * by position, not from its imageItem argument, and hides rows beyond the item list.
 */
package com.amazon.firecard.view;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.TaggedItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template17;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * View builder for {@link Template17}.
 */
final class Template17ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template17ViewBuilder.class);
    /**
     * Row container ids in display order; the positions passed to setUpItem index these rows.
     */
    private static final int[] viewIds = new int[]{
            R.id.item_f_1_1, R.id.item_f_1_2, R.id.item_f_1_3,
            R.id.item_f_1_4, R.id.item_f_1_5, R.id.item_f_1_6,
            R.id.item_f_1_7, R.id.item_f_1_8, R.id.item_f_1_9,
    };
    /**
     * Icon ids looked up inside each row, so a row has at most three icons.
     */
    private static final int[] iconIds = new int[]{
            R.id.icon_f_1_1, R.id.icon_f_1_2, R.id.icon_f_1_3,
    };

    /**
     * Filled from index 0 with only the rows the layout contains, so trailing entries stay null
     * when rows are missing.
     */
    private final SubViewSet[] itemViews = new SubViewSet[viewIds.length];
    private final ViewHelper helper;
    private final View root;
    private final TextView header;
    private final TextView footer;
    private final View divider;
    /**
     * Image size per row position, loaded from resource arrays; setUpItem falls back to NONE for
     * positions not present.
     */
    private final SparseArray<ItemSizes.SizeType> imageSizes;
    /**
     * Incremented by each SubViewSet whose row has an image holder, so it counts bindable rows
     * rather than rows found.
     */
    private int itemViewCount;
    /**
     * Replaced on each bind before amortizeBinding. setUpItem reads it, so it must not run before
     * onBindView has set this field.
     */
    private List<TaggedItem> items;

    /**
     * Constructor that initializes this object.
     *
     * @param parent parent used when inflating the layout
     */
    Template17ViewBuilder(final ViewGroup parent) {
        helper = new ViewHelper(TAG);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        root = inflater.inflate(R.layout.template_17, parent, false);

        divider = root.findViewById(R.id.top_divider);
        header = (TextView) root.findViewById(R.id.header);
        footer = (TextView) root.findViewById(R.id.footer);

        int position = 0;
        // position advances only for rows that were found, which compacts itemViews.
        for (int id: viewIds) {
            View childView = root.findViewById(id);
            if (childView != null) {
                itemViews[position++] = new SubViewSet(childView);
            }
        }
        imageSizes = ViewHelper.loadImageSizes(parent.getContext(),
                                               R.array.template_17_small_images,
                                               0,
                                               R.array.template_17_large_images);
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

        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        Template17 t17 = (Template17) template;

        // Accessibility sees min(rows with an image, items), e.g. 9 rows and 4 items give 4.
        helper.withTemplate(t17)
                .withImageLoader(imageLoader)
                .withTextColorProvider(colorProvider)
                .withSubTextColorProvider(secondaryTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(t17.getHeader(),
                                       Math.min(itemViewCount, t17.getItemCount()),
                                       isAccessibilityEnabled)
                .withSnapshot(snapshot)
                .prepare();


        helper.setUpTopDivider(divider);
        helper.setUpTitle(header, t17.getHeader());
        helper.setUpFooter(footer, t17.getFooter());
        items = t17.getItems();
        // With a null iterator, no image is supplied per position; the row data come from items
        // instead.
        amortizeBinding(root,
                        itemViews,
                        null,
                        downloadDataProvider,
                        activityBadgeCountProvider,
                        activitySessionId,
                        isCurrent,
                        sessionId,
                        snapshot);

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

        // itemViewCount never exceeds the number of filled slots in itemViews, so this guard also
        // keeps itemViews[position] non-null.
        if (position >= itemViewCount) {
            return;
        }
        SubViewSet subViewSet = itemViews[position];
        // Rows with an item are shown and bound. With 4 items, for example, positions 0 to 3 are
        // bound and 4 to 8 are hidden.
        if (position < items.size()) {
            TaggedItem item = items.get(position);
            helper.setViewsVisible(true, subViewSet.parent);
            // No tertiary view is passed, and the size comes from imageSizes with NONE as the
            // default.
            helper.setUpDescriptiveImageItem(subViewSet.image,
                                             subViewSet.primary,
                                             subViewSet.secondary,
                                             null,
                                             item.getMainItem(),
                                             imageSizes.get(position, ItemSizes.SizeType.NONE),
                                             downloadDataProvider,
                                             activityBadgeCountProvider,
                                             activitySessionId,
                                             sessionId);

            // Icons consume image tags in order. Tags [text, imageA, imageB] with three icons give
            // imageA, imageB, then null.
            Iterator<Item> iterator = item.getTags().iterator();
            for (TextView icon: subViewSet.icons) {
                ImageItem image = getNextImage(iterator);
                helper.setUpIcon(icon, image, ItemSizes.SizeType.BADGE);
            }
        } else {
            // Rows past the item list are hidden; their contents are not rebound here.
            helper.setViewsVisible(false, subViewSet.parent);
        }
    }

    /**
     * Advances the shared iterator past non-image tags and returns the next ImageItem, or null
     * once the tags run out. Further calls then keep returning null.
     */
    private ImageItem getNextImage(Iterator<Item> iterator) {
        while (iterator.hasNext()) {
            Item item = iterator.next();
            if (item instanceof ImageItem) {
                return (ImageItem) item;
            }
        }
        return null;
    }

    @Override
    protected void onViewRecycled() {
        // Resets the helper; items keeps the last list until the next bind.
        helper.reset();
    }

    // Groups related views together.
    private class SubViewSet {
        /**
         * Row root, shown or hidden as a whole.
         */
        private final View parent;
        private final CoverHolderFrame image;
        private final TextView primary;
        private final TextView secondary;
        private final List<TextView> icons = new ArrayList<>();

        private SubViewSet(final View parent) {
            this.parent = parent;
            this.image = (CoverHolderFrame) parent.findViewById(R.id.image_f_1);
            // Adds to the enclosing builder's itemViewCount, so creating a SubViewSet changes
            // outer state. Rows without image_f_1 are not counted.
            itemViewCount = image != null ? itemViewCount + 1 : itemViewCount;
            this.primary = (TextView) parent.findViewById(R.id.primary_f_1);
            this.secondary = (TextView) parent.findViewById(R.id.secondary_f_1);
            for (int id: iconIds) {
                TextView view = (TextView) parent.findViewById(id);
                // Icon views missing from the row are skipped, so a row may have fewer than three
                // icons.
                if (view != null) {
                    icons.add(view);
                }
            }
        }
    }
}
