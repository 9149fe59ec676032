/*
 * Builds and binds a card that shows up to nine item images, using one of two layouts chosen by a
 * Shape, and wires each image to the matching child template's click action. The constructor
 * either inflates the layout or reuses the given parent as root, then collects, in id order,
 * whichever of the nine item frames that root contains. onBindView checks the template, configures
 * the shared ViewHelper, stores the template's child items and passes the frames and an image
 * iterator to the inherited contiguouslyBindItems. setUpItem reads the stored items by index, so
 * they are replaced before that binding call.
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

/**
 * Template50ViewBuilder - provides view override for template type 50.
 */

final class Template50ViewBuilder extends ViewBuilder {

    /**
     *  Tag for logging
     */
    private static final String TAG = FireLog.getTag(Template50ViewBuilder.class);

    /**
     * Resource ids for item images
     */
    private final int[] itemResourceIds = {R.id.t51_item_1, R.id.t51_item_2, R.id.t51_item_3,
                                           R.id.t51_item_4, R.id.t51_item_5, R.id.t51_item_6,
                                           R.id.t51_item_7, R.id.t51_item_8, R.id.t51_item_9};

    /**
     * The views of each item.
     */
    final List<CoverHolderFrame> itemViews;

    /**
     * ViewHelper to encapsulate default bindings defined in the template class
     */
    private final ViewHelper helper;

    /**
     * Template-provided items
     */
    private List<Template> items;

    /**
     * Item size type of this template
     */
    private final ItemSizes.SizeType sizeType;

    /**
     * The top divider of this view, which may be null in the custom-rendering case
     */
    private final View divider;

    /**
     * The view this builder will use to build templates
     */
    private ViewGroup root;

    /**
     * Chooses both the layout and the image size: RECTANGLE uses template_50_rect with SMALL
     * images, and SQUARE uses template_50_square with SMALL_ALT.
     */
    public enum Shape {
        SQUARE,
        RECTANGLE
    }

    /**
     * Provides view override for template type 50
     *
     * @param parent parent view
     */
    public Template50ViewBuilder(final ViewGroup parent, final Shape shape) {
        // Defaults to inflating a fresh root from the shape's layout.
        this(parent, shape, true);
    }

    public Template50ViewBuilder(final ViewGroup parent, final Shape shape, final boolean inflateRootView) {
        helper = new ViewHelper(TAG);
        items = new ArrayList<Template>();
        itemViews = new ArrayList<CoverHolderFrame>();

        // When not inflating, the parent itself becomes root and is searched for item frames, so
        // it must already contain them; no divider is looked up in that case.
        if (inflateRootView) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            root = (ViewGroup) inflater.inflate(
                    shape.equals(Shape.RECTANGLE) ? R.layout.template_50_rect : R.layout.template_50_square,
                    parent,
                    false);
        } else {
            root = parent;
        }

        if (!inflateRootView) {
            divider = null;
        } else {
            divider = root.findViewById(R.id.top_divider);
        }

        sizeType = shape.equals(Shape.RECTANGLE) ? ItemSizes.SizeType.SMALL : ItemSizes.SizeType.SMALL_ALT;

        // Find the item views from xml
        CoverHolderFrame cf;
        // Ids missing from the layout are skipped, so list positions shift: if t51_item_3 is
        // absent, index 2 holds the frame for t51_item_4 and the list has eight entries.
        for (int i = 0; i < itemResourceIds.length; i++) {
            cf = root.findViewById(itemResourceIds[i]);
            if (cf != null) {
                itemViews.add(cf);
            }
        }
    }

    @Override
    public View getView() {
        return this.root;
    }

    @Override
    public void onBindView(final Template template,
                           final ImageLoader imageLoader,
                           final TextColorProvider textColorProvider,
                           final TextColorProvider subTextColorProvider,
                           final ActionExecutor actionExecutor,
                           final DownloadDataProvider downloadDataProvider,
                           final ActivityBadgeCountProvider activityBadgeCountProvider,
                           final String titleId,
                           final boolean isVisible,
                           final String sessionId,
                           final boolean isAccessibilityEnabled,
                           final ReportableSnapshot reportableSnapshot) {
        // A null template is reported through warnOrDie and the views keep whatever they showed
        // before.
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        // The cast throws ClassCastException for any template that is not a BaseItemTemplate, and
        // both child lists must be present before anything is bound.
        BaseItemTemplate baseItemTemplate = (BaseItemTemplate) template;
        if (baseItemTemplate.getItems() == null || baseItemTemplate.getImages() == null) {
            RuntimeUtils.warnOrDie(TAG, "This template is not properly aggregated, cannot build view.");
            return;
        }

        // The announced item count is capped by the available frames: 12 items with 9 frames gives
        // 9.
        helper.withTemplate(baseItemTemplate)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withSubTextColorProvider(subTextColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo("", Math.min(baseItemTemplate.getItemCount(), itemViews.size()), isAccessibilityEnabled)
                .withSnapshot(reportableSnapshot)
                .prepare();

        helper.setUpTopDivider(divider);

        // Replaced before binding because setUpItem looks up click targets in this list by the
        // same index as the frame.
        items = baseItemTemplate.getItems();
        contiguouslyBindItems(itemViews.toArray(), baseItemTemplate.getImages().iterator(), downloadDataProvider, activityBadgeCountProvider,
                titleId, sessionId, reportableSnapshot);
    }

    @Override
    protected void setUpItem(final int itemCount,
                             final ImageItem imageItem,
                             final DownloadDataProvider downloadProvider,
                             final ActivityBadgeCountProvider activityBadgeCountProvider,
                             final String titleId,
                             final String sessionId,
                             final ReportableSnapshot reportableSnapshot) {
        // itemCount is a position, not a count, and must be below the number of found frames, or
        // get throws IndexOutOfBoundsException.
        CoverHolderFrame cf = itemViews.get(itemCount);
        Template template;
        helper.setUpThumbnailImage(cf, imageItem, sizeType, downloadProvider, activityBadgeCountProvider, titleId, sessionId);

        // Fewer child templates than images is allowed: the image is still bound but gets no click
        // action.
        if (items.size() > itemCount) {
            template = items.get(itemCount);
        } else {
            template = null;
        }

        if (template != null && cf != null) {
            helper.setUpClickAction(cf.getSmallCoverStateContainer(), imageItem, template);
        }
    }

    @Override
    protected void onViewRecycled() {
        // Delegates recycle cleanup to the helper's reset.
        helper.reset();
    }
}
