/*
 * Builds one combined view from two aggregate templates: the rectangular template's items go into
 * up to six rect frames, followed by the square template's items in up to seven square frames. The
 * constructor inflates the combo layout, or adopts the parent when inflate is false, and collects
 * whichever frames exist. The two-template onBindView hides every frame, rebuilds parallel lists
 * of covers, size types, sub-templates and images with rect entries first, prepares the helper and
 * calls contiguouslyBindItems. setUpItem then binds one position from those lists. The generic
 * onBindView does nothing, so callers need the two-template overload.
 */
package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.firecard.template.BaseItemTemplate;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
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
import java.util.List;

public class ComboTemplate50ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(ComboTemplate50ViewBuilder.class);

    private final ViewHelper helper;
    /**
     * Either the inflated combo layout or, without inflation, the parent itself.
     */
    private ViewGroup root;
    /**
     * Null when the parent is adopted; setUpTopDivider receives it as is.
     */
    private final View divider;
    /**
     * Array order fixes the order in which rect frames receive items.
     */
    private final int[] rectItemResIds = new int[] { R.id.rect_item_1, R.id.rect_item_2,
            R.id.rect_item_3, R.id.rect_item_4, R.id.rect_item_5, R.id.rect_item_6};
    private final int[] squareItemResIds = new int[] { R.id.square_item_1, R.id.square_item_2,
            R.id.square_item_3, R.id.square_item_4, R.id.square_item_5, R.id.square_item_6,
            R.id.square_item_7};
    /**
     * Holds only frames found in root, in id order; ids missing from the layout are skipped, so
     * the list can be shorter than the id array.
     */
    private final List<CoverHolderFrame> rectItemViews;
    private final List<CoverHolderFrame> squareItemViews;
    /**
     * Rebuilt on every bind; its index is the position passed to setUpItem, and itemSizes and
     * templates share that index.
     */
    List<CoverHolderFrame> coverViews;
    private List<ItemSizes.SizeType> itemSizes;
    private List<Template> templates;
    private List<ImageItem> images;


    public ComboTemplate50ViewBuilder(ViewGroup parent) {
        this(parent, true);
    }

    public ComboTemplate50ViewBuilder(ViewGroup parent, boolean inflate) {
        helper = new ViewHelper(TAG);
        rectItemViews = new ArrayList<>();
        squareItemViews = new ArrayList<>();
        itemSizes = new ArrayList<>();
        templates = new ArrayList<>();
        images = new ArrayList<>();
        coverViews = new ArrayList<>();
        // Without inflation, the parent must already contain the frame ids, or the frame lists
        // stay short or empty.
        if (!inflate) {
            root = parent;
            divider = null;
        } else {
            // Inflated without attaching; callers attach the view returned by getView.
            root = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_50_combo, parent, false);
            divider = root.findViewById(R.id.top_divider);
        }
        for (int id : rectItemResIds) {
            CoverHolderFrame frame = (CoverHolderFrame) root.findViewById(id);
            if (frame != null) {
                rectItemViews.add(frame);
            }
        }
        for (int id : squareItemResIds) {
            CoverHolderFrame frame = (CoverHolderFrame) root.findViewById(id);
            if (frame != null) {
                squareItemViews.add(frame);
            }
        }

    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(Template rawTemplate,
                           ImageLoader imageLoader,
                           TextColorProvider textColorProvider,
                           TextColorProvider subTextColorProvider,
                           ActionExecutor actionExecutor,
                           DownloadDataProvider downloadDataProvider,
                           ActivityBadgeCountProvider activityBadgeCountProvider,
                           String defaultTextColor,
                           boolean allowTransparency,
                           String placeholderId,
                           boolean accessibilityEnabled,
                           ReportableSnapshot snapshot) {
        // noop
    }

    /**
     * Both templates must be non-null and carry item lists, otherwise it warns and binds nothing.
     */
    public void onBindView(ImageLoader imageLoader, TextColorProvider textColorProvider,
                           TextColorProvider subTextColorProvider, ActionExecutor actionExecutor,
                           DownloadDataProvider downloadDataProvider,
                           ActivityBadgeCountProvider activityBadgeCountProvider,
                           String defaultTextColor, boolean allowTransparency,
                           String placeholderId, boolean accessibilityEnabled,
                           BaseItemTemplate rectTemplate,
                           BaseItemTemplate squareTemplate, ReportableSnapshot snapshot) {
        if (rectTemplate == null || squareTemplate == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        if (rectTemplate.getItems() == null || squareTemplate.getItems() == null) {
            RuntimeUtils.warnOrDie(TAG, "This template is not properly aggregated, cannot build view.");
            return;
        }

        // Every frame starts hidden, so frames that this bind does not fill stay GONE.
        for (CoverHolderFrame view : rectItemViews) {
            view.setVisibility(View.GONE);
        }
        for (CoverHolderFrame view : squareItemViews) {
            view.setVisibility(View.GONE);
        }
        // The builder is reused, so all per-bind lists are emptied before refilling.
        coverViews.clear();
        itemSizes.clear();
        templates.clear();
        images.clear();
        // Images and templates are added rect first, matching coverViews. With 2 rect and 3 square
        // items, positions 0 and 1 are rect frames with SMALL, and positions 2 to 4 are square
        // frames with SMALL_ALT.
        images.addAll(rectTemplate.getImages());
        images.addAll(squareTemplate.getImages());
        templates.addAll(rectTemplate.getItems());
        templates.addAll(squareTemplate.getItems());

        // A template with more items than collected frames makes get(i) throw, e.g. 7 rect items
        // against 6 frames.
        for (int i = 0; i < rectTemplate.getItemCount(); i++) {
            CoverHolderFrame view = rectItemViews.get(i);
            coverViews.add(view);
            itemSizes.add(ItemSizes.SizeType.SMALL);
        }
        for (int i = 0; i < squareTemplate.getItemCount(); i++) {
            CoverHolderFrame view = squareItemViews.get(i);
            coverViews.add(view);
            itemSizes.add(ItemSizes.SizeType.SMALL_ALT);
        }

        // The helper is prepared with the rect template only. The accessibility total is the
        // smaller of the image count and the frame count.
        helper.withTemplate(rectTemplate)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo("", Math.min(images.size(), coverViews.size()), accessibilityEnabled)
                .withSnapshot(snapshot)
                .prepare();
        helper.setUpTopDivider(divider);
        contiguouslyBindItems(
                coverViews.toArray(), images.iterator(), downloadDataProvider,
                activityBadgeCountProvider, defaultTextColor, placeholderId, snapshot);
    }

    /**
     * Looks up the cover and size type by position. The sub-template lookup is bounds-checked, so
     * a position without a sub-template gets a thumbnail but no click action.
     */
    @Override
    protected void setUpItem(int position, ImageItem imageItem, DownloadDataProvider downloadDataProvider,
                             ActivityBadgeCountProvider activityBadgeCountProvider,
                             String defaultTextColor, String placeholderId, ReportableSnapshot snapshot) {
        CoverHolderFrame cover = coverViews.get(position);
        helper.setUpThumbnailImage(cover,
                imageItem,
                itemSizes.get(position),
                downloadDataProvider,
                activityBadgeCountProvider,
                defaultTextColor,
                placeholderId);
        Template template = templates.size() > position ?
                templates.get(position) : null;
        if (template != null && cover != null) {
            helper.setUpClickAction(cover.getSmallCoverStateContainer(), imageItem, template);
        }
    }

    /**
     * Clears the helper's per-bind state when the view is recycled.
     */
    @Override
    public void onViewRecycled() {
        // cancel all
        helper.reset();
    }
}
