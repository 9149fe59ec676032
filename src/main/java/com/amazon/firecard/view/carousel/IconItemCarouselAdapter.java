/*
 * Binds the icon items of an item-display template into carousel item views. The constructor
 * filters the template's items down to IconItem instances once and keeps them in a fixed list,
 * which the count, bind and id methods all index by position. onCreateViewHolder inflates the
 * single configured layout and caches its child views in a holder. onBindViewHolder hands those
 * views, the item and its chosen image path to the ViewHelper, then sets the accessibility text
 * and wires click and secondary actions. The change-notification callbacks do nothing here, so the
 * item list never changes after construction.
 */
package com.amazon.firecard.view.carousel;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.template.IconItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.ItemDisplay;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.R;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.extractor.ImageDimensions;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter which binds an Icon (or Mapped) Image to an icon view.
 */
public class IconItemCarouselAdapter implements CarouselViewBuilder.AdapterWrapper {

    /**
     * Log tag passed to warnOrDie for template and item type problems and to the view type
     * assertion.
     */
    private static final String TAG = FireLog.getTag(IconItemCarouselAdapter.class);

    /**
     * String resource that is formatted with the item's content description, its 1-based position
     * and the adapter wrapper id to build each icon area's accessibility text.
     */
    private final int contentDescriptionTemplate;
    private final ImageDimensions imageDimension;
    private final ImageLoader imageLoader;
    private final ViewHelper helper;
    private final int itemLayoutId;
    private final ReportableSnapshot snapshot;
    /**
     * Filled only in the constructor, in template order, with IconItem entries only. Because of
     * this, a RecyclerView position indexes into it directly. It is empty when the template is not
     * an ItemDisplay.
     */
    private final List<IconItem> items;

    protected final ActionExecutor actionExecutor;
    protected final Context context;
    private final Template template;

    /**
     * @param context           The context to use
     * @param template          The template to render
     * @param imageLoader       The {@link com.amazon.firecard.view.images.ImageLoader} service to use.
     * @param actionExecutor    The {@link ActionExecutor} which handles this template
     * @param imageDimension    The {@link ImageDimensions} for dealing with the images
     * @param itemLayoutId      The layout id for items
     * @param helper            The {@link ViewHelper} view helper this adapter is delegating to.
     */
    public IconItemCarouselAdapter(final Context context,
                                   Template template,
                                   ImageLoader imageLoader,
                                   ActionExecutor actionExecutor,
                                   ImageDimensions imageDimension,
                                   final int itemLayoutId,
                                   ViewHelper helper,
                                   ReportableSnapshot snapshot) {
        this.context = context;
        this.template = template;
        this.actionExecutor = actionExecutor;
        this.imageLoader = imageLoader;
        this.imageDimension = imageDimension;
        this.itemLayoutId = itemLayoutId;
        this.helper = helper;
        this.snapshot = snapshot;
        // This is fixed to R.string.acc_item rather than passed in like the layout id.
        contentDescriptionTemplate = R.string.acc_item;

        // A template that is not an ItemDisplay has no item list to read. If warnOrDie returns,
        // the adapter falls back to an empty list, so getItemCount reports 0.
        if (!(template instanceof ItemDisplay)) {
            RuntimeUtils.warnOrDie(TAG, "Template + " + template.getTemplateId() +
                                        " is not an ItemDisplay, it's a " + template);
            items = Collections.emptyList();
        } else {
            final ItemDisplay itemDisplay = (ItemDisplay)template;
            final List<? extends Item> genericItems = itemDisplay.getItems();
            // The list is sized for every generic item, but it can end up shorter because non-icon
            // items are dropped.
            items = new ArrayList<>(genericItems.size());
            // Non-icon items are skipped after a warning, which shifts the positions that follow.
            // For example, template items [icon A, other B, icon C] become positions 0 = A and 1 =
            // C.
            for (final Item i : genericItems) {
                if (i instanceof IconItem) {
                    items.add((IconItem)i);
                } else {
                    RuntimeUtils.warnOrDie(TAG, "Received wrong item type (" + i + ") " +
                                                "from template " + template.getTemplateId());
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final Context context = parent.getContext();
        // getItemViewType always returns itemLayoutId, so any other viewType reaching this adapter
        // is reported by the assertion.
        CarouselViewBuilder.AdapterWrapper.Utils.assertViewType(TAG, context, viewType, itemLayoutId);
        final View view = LayoutInflater
            .from(context)
            .inflate(itemLayoutId, parent, false);
        return new IconItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position, final int adapterWrapperId) {
        // The cast assumes the holder came from onCreateViewHolder above, which always builds an
        // IconItemViewHolder.
        final IconItemViewHolder iconItemHolder = (IconItemViewHolder)holder;
        final IconItem item = items.get(position);
        // The fallback character view is tinted with the item's own background color before the
        // helper sets up the icon and text.
        iconItemHolder.fallbackCharView.setBackgroundTintList(ColorStateList.valueOf(item.getBackgroundColor()));

        // Image loading and text binding are delegated to the helper. It receives the path chosen
        // by getIconItemImagePath, which may be null, along with the dimensions and the position.
        helper.setupIconItem(
            iconItemHolder.iconView,
            iconItemHolder.fallbackCharView,
            iconItemHolder.primaryTextView,
            iconItemHolder.secondaryTextView,
            iconItemHolder.tertiaryTextView,
            item,
            getIconItemImagePath(item.getImageLocation()),
            imageDimension,
            null,
            position);

        // For example, an item described as "Maps" at position 2 in wrapper 3 formats acc_item
        // with ("Maps", 3, 3). The position is shifted to be 1-based for spoken output.
        iconItemHolder.iconArea.setContentDescription(
            /*@formatter:off*/
            iconItemHolder.iconView.getResources().getString(
                contentDescriptionTemplate,
                item.getContentDescription(),
                position + 1,
                adapterWrapperId
            ));
            /*@formatter:on*/

        ViewUtils.setupSecondaryActions(iconItemHolder.iconArea, template, item, actionExecutor);
        // Both the secondary actions and the click target are attached to iconArea, not to the
        // whole item view.
        ViewUtils.setClickTarget(iconItemHolder.iconArea, template, item, actionExecutor);
    }

    @Override
    public int getItemCount() {
        // This count is fixed when the adapter is constructed.
        return items.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // The layout id doubles as the view type, so the adapter has a single view type.
        return itemLayoutId;
    }

    /**
     * Returns the first non-null path, checked in the order remote, local, then fallback. For
     * example, a location with only local and fallback paths yields the local path. It returns
     * null when the location itself or all three paths are null.
     */
    private String getIconItemImagePath(final ImageItem.Location imageLocation) {
        if (imageLocation == null) {
            return null;
        }

        if (imageLocation.getRemotePath() != null) {
            return imageLocation.getRemotePath();
        }

        if (imageLocation.getLocalPath() != null) {
            return imageLocation.getLocalPath();
        }

        if (imageLocation.getFallbackPath() != null) {
            return imageLocation.getFallbackPath();
        }

        return null;
    }

    /**
     * Looks up the icon, icon area, fallback character and three text views once per inflated
     * view, so binding does not repeat findViewById. The layout must contain all six ids, or the
     * matching fields stay null.
     */
    private static class IconItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView fallbackCharView;
        private final ViewGroup iconArea;

        private final TextView primaryTextView;
        private final TextView secondaryTextView;
        private final TextView tertiaryTextView;

        protected IconItemViewHolder(final View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            iconArea = itemView.findViewById(R.id.icon_area);
            fallbackCharView = itemView.findViewById(R.id.fallback_char);

            primaryTextView = itemView.findViewById(R.id.primary_text);
            secondaryTextView = itemView.findViewById(R.id.secondary_text);
            tertiaryTextView = itemView.findViewById(R.id.tertiary_text);
        }
    }

    /**
     * The holder keeps no per-item resources of its own, so there is nothing to release here.
     */
    @Override
    public void onViewRecycled(final RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public long getItemId(final int position) {
        final IconItem item = items.get(position);
        // The stable id is the item's hashCode, so two items with equal hash codes get the same
        // id.
        return item.hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * This and the other range and change callbacks below are no-ops. The items list is built
     * once, so later template changes are not picked up by this adapter.
     */
    @Override
    public void onItemRangeInserted(final int positionStart, final int itemCount) {
    }

    @Override
    public void onItemRangeMoved(final int fromPosition, final int toPosition, final int itemCount) {
    }

    @Override
    public void onItemRangeChanged(final int positionStart, final int itemCount) {
    }

    @Override
    public void onItemRangeChanged(final int positionStart, final int itemCount, final Object payload) {
    }

    @Override
    public void onItemRangeRemoved(final int positionStart, final int itemCount) {
    }

    @Override
    public void onChanged() {
    }

    @Override
    public CarouselViewBuilder.AdapterWrapper unwrap() {
        // This adapter wraps no other adapter, so it returns null instead of an inner wrapper.
        return null;
    }
}
