/*
 * Builds a magazine-style card from a header, a footer, a top divider and up to nine cover frames.
 * The constructor either inflates a theme-chosen layout or uses the given parent as the card, and
 * collects whichever of the nine item frames that view contains. onBindView accepts only a
 * BaseItemTemplate that is also a HeaderDisplay; it configures a shared ViewHelper, then passes
 * the frames and an image iterator to contiguouslyBindItems. setUpItem binds one frame by index,
 * pairing its image with the item template at the same position, or hides the frame when no item
 * template exists there.
 */
package com.amazon.firecard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.firecard.template.BaseItemTemplate;
import com.amazon.firecard.template.HeaderDisplay;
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
import com.amazon.firecard.view.utils.ThemeUtils;
import com.amazon.firecard.view.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link ViewBuilder} implementation to build a card using
 * {@link com.amazon.firecard.template.Template87}
 */
final class Template87ViewBuilder extends ViewBuilder {
    private static final String TAG = FireLog.getTag(Template87ViewBuilder.class);
    private final View divider;
    private final TextView header;
    private final TextView footer;
    /**
     * Kept in the order of itemResourceIds with missing ids skipped, so when a layout lacks some
     * frames a list index can differ from the id's position.
     */
    final List<CoverHolderFrame> itemViews;
    private final int[] itemResourceIds = {
            R.id.t51_item_1, R.id.t51_item_2, R.id.t51_item_3, R.id.t51_item_4, R.id.t51_item_5,
            R.id.t51_item_6, R.id.t51_item_7, R.id.t51_item_8, R.id.t51_item_9
    };

    /**
     * Item templates from the latest bind, empty until the first one; setUpItem reads them by
     * index.
     */
    private List<Template> items;

    private final ViewHelper helper = new ViewHelper(TAG);
    /**
     * Every cover thumbnail uses the same size type.
     */
    private final ItemSizes.SizeType sizeType = ItemSizes.SizeType.SMALL_ALT;

    private ViewGroup root;

    /**
     * Constructor for a {@link ViewBuilder} for {@link Template87}
     * @param parent the parent of the card view
     */
    public Template87ViewBuilder(ViewGroup parent) {
        this(parent, true);
    }

    /**
     * Constructor for a {@link ViewBuilder} for {@link Template87}
     * @param parent the parent of the card view, used as the card view itself if useMagazine is false
     * @param useMagazine inflate the magazine layout resources or not
     */
    public Template87ViewBuilder(ViewGroup parent, boolean useMagazine) {
        items = new ArrayList<>();
        itemViews = new ArrayList<>();

        // Without the magazine layout, the parent itself must contain the divider, header, footer
        // and item ids looked up below.
        if (!useMagazine) {
            root = parent;
        } else {
            // A theme may point template87Layout at another layout; otherwise the default magazine
            // layout is inflated.
            int layoutResId = ThemeUtils.getLayout(
                    parent.getContext(),
                    R.attr.template87Layout,
                    R.layout.template_87_magazine
            );
            root = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        }

        divider = root.findViewById(R.id.top_divider);
        header = root.findViewById(R.id.header);
        footer = root.findViewById(R.id.footer);

        for (int i = 0; i < itemResourceIds.length; i++) {
            CoverHolderFrame itemView =  root.findViewById(itemResourceIds[i]);
            if (itemView != null){
                itemViews.add(itemView);
            }
        }
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(Template template, ImageLoader imageLoader,
                           TextColorProvider textColorProvider,
                           TextColorProvider subTextColorProvider, ActionExecutor actionExecutor,
                           DownloadDataProvider downloadDataProvider,
                           ActivityBadgeCountProvider badgeCountProvider,
                           String sourceName, boolean showNotification, String sourceSubName,
                           boolean isAccessibilityEnabled, ReportableSnapshot snapshot) {
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        // Any template that is not a BaseItemTemplate throws ClassCastException here.
        BaseItemTemplate baseItemTemplate = (BaseItemTemplate) template;
        // Both the items and the images must be present before anything is bound.
        if (baseItemTemplate.getItems() == null || baseItemTemplate.getImages()  == null) {
            RuntimeUtils.warnOrDie(TAG, "This template is not properly aggregated, cannot build view.");
            return;
        }

        // Set up divider
        helper.setUpTopDivider(divider);

        if (baseItemTemplate instanceof HeaderDisplay) {
            // Set up header
            HeaderDisplay headerDisplay = (HeaderDisplay) baseItemTemplate;
            // Header lines are set before the helper is prepared with this template.
            helper.setUpHeader(headerDisplay.getHeaderLines(), 0, header);

            // Prepare theme colors and click listener if applicable
            helper.withTemplate(baseItemTemplate)
                    .withImageLoader(imageLoader)
                    .withTextColorProvider(textColorProvider)
                    .withSubTextColorProvider(subTextColorProvider)
                    .withActionExecutor(actionExecutor)
                    .withAccessibilityInfo("", Math.min(baseItemTemplate.getItemCount(), this.itemViews.size()), isAccessibilityEnabled)
                    .withSnapshot(snapshot)
                    .prepare();

            // Stored before binding so that setUpItem can match each frame index to an item
            // template.
            items = baseItemTemplate.getItems();

            // Set up footer
            helper.setUpFooter(footer, baseItemTemplate.getFooter());

            // Traverse the images and bind.
            contiguouslyBindItems(this.itemViews.toArray(), baseItemTemplate.getImages().iterator(), downloadDataProvider, badgeCountProvider, sourceName, sourceSubName, snapshot);
        } else {
            RuntimeUtils.warnOrDie(TAG, "Cannot build unsupported template: " + baseItemTemplate.getClass().getSimpleName());
        }
    }

    @Override
    protected void setUpItem(int index, ImageItem imageItem,
                             DownloadDataProvider downloadDataProvider,
                             ActivityBadgeCountProvider badgeCountProvider, String sourceName,
                             String sourceSubName, ReportableSnapshot snapshot) {
        // The index must be below the number of collected frames, or get throws.
        CoverHolderFrame coverHolderFrame = itemViews.get(index);
        if (coverHolderFrame == null) {
            return;
        }

        // An index past the item list yields null and hides the frame: with 3 items, the frame at
        // index 5 is hidden.
        Template item = items.size() > index ? items.get(index) : null;

        if (item != null) {
            // set up cover images
            helper.setUpThumbnailImage(coverHolderFrame, imageItem, sizeType, downloadDataProvider, badgeCountProvider, sourceName, sourceSubName, item);

            // Set up item click action
            helper.setUpClickAction(coverHolderFrame.getSmallCoverStateContainer(), imageItem, item);
        } else {
            helper.setViewsVisible(false, coverHolderFrame);
        }
    }

    @Override
    protected void onViewRecycled(){
        // Resets the shared helper before this card view is reused for another template.
        helper.reset();
    }

}
