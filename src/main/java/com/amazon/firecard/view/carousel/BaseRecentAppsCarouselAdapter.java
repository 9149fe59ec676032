/*
 * Binds recent-app cards in a carousel whose template holds one playback descriptive entry per
 * card. It wraps another adapter: each bind first lets the wrapper chain bind the card, then
 * checks the entry at that position, takes its first playback image item, and hands the cover
 * container, that item and the entry to the subclass hooks for the click action and the secondary
 * actions. The card count is capped by a resource integer, and every position uses one layout
 * whose id doubles as the view type.
 */
package com.amazon.firecard.view.carousel;

import amazon.fluid.widget.SmallCoverStateContainer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.template.BaseItemTemplate;
import com.amazon.firecard.template.PlayBackDescriptiveImageItem;
import com.amazon.firecard.template.PlayBackDescriptiveTemplate;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.R;
import com.amazon.firecard.view.actions.ActionExecutor;

import java.util.List;

public abstract class BaseRecentAppsCarouselAdapter extends CarouselViewBuilder.BaseAdapterWrapper {

  private static final String TAG = FireLog.getTag(BaseRecentAppsCarouselAdapter.class);

  private final Context context;
  private final Template template;
  private final ActionExecutor actionExecutor;
  private final int itemLayoutId;

  public BaseRecentAppsCarouselAdapter(final Context context,
                                       final CarouselViewBuilder.AdapterWrapper base,
                                       final Template template,
                                       final ActionExecutor actionExecutor,
                                       final int itemLayoutId) {
    super(base);
    this.context = context;
    this.template = template;
    this.actionExecutor = actionExecutor;
    this.itemLayoutId = itemLayoutId;
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position, final int payloadPosition) {
    super.onBindViewHolder(holder, position, payloadPosition);

    final PlayBackDescriptiveImageItem imageItem = getValidatedPlayBackDescriptiveImageItem(position);
    if (imageItem == null) {
      // On an invalid entry the card keeps whatever the wrapped adapter bound, and neither action
      // hook runs.
      RuntimeUtils.warnOrDie(TAG, "Invalid PlayBackDescriptiveImageItem, cannot bind view.");
      return;
    }

    // The cast to BaseItemTemplate cannot fail here, because validation returned a non-null item
    // only after checking that the template is a BaseItemTemplate and that the index is within its
    // items.
    final Template imageItemTemplate = (Template) ((BaseItemTemplate) template).getItems().get(position);
    // Assumes the holder is a CarouselViewBuilder.ViewHolder, which is the type this class's
    // onCreateViewHolder creates.
    final SmallCoverStateContainer cover =
        ((CarouselViewBuilder.ViewHolder) holder).coverHolderFrame.getSmallCoverStateContainer();

    setClickAction(cover, imageItem, imageItemTemplate);
    setSecondaryActions(cover, imageItem, imageItemTemplate);
  }


  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    // The view type is a layout resource id (see getItemViewType), so it is inflated directly;
    // attachToRoot is false because the RecyclerView adds the view itself.
    final View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
    return new CarouselViewBuilder.ViewHolder(view);
  }

  @Override
  public int getItemCount() {
    // The cap comes from a resource integer. For example, with a cap of 10, a template with 14
    // items shows 10 cards and one with 3 items shows 3.
    final int itemsToDisplay = context.getResources().getInteger(R.integer.carousel_template_max_item_count);
    return Math.min(template.getItemCount(), itemsToDisplay);
  }


  @Override
  public int getItemViewType(final int position) {
    return itemLayoutId;
  }

  /**
   * Returns PlayBackDescriptiveImageItem if matches its requirement:
   * 1. template is not null
   * 2. template is a BaseItemTemplate
   * 3. index is in range
   * 4. entry of given index is playback descriptive template
   * 5. there are playback descriptive image item(s) under given index
   * 6. the first playback descriptive image item under given index
   *
   * Otherwise, returns null.
   */
  private PlayBackDescriptiveImageItem getValidatedPlayBackDescriptiveImageItem(final int index) {
    final Template template = this.template;

    if (template == null) {
      RuntimeUtils.warnOrDie(TAG, "Null template, cannot bind view.");
      return null;
    } else if (!(template instanceof BaseItemTemplate)) {
      RuntimeUtils.warnOrDie(TAG, "Playback carousel view builder got invalid template: "
          + ((Object)this.template).getClass().getSimpleName());
      return null;
    }

    final List<? extends Template> entries = ((BaseItemTemplate)template).getItems();
    if (entries == null || index >= entries.size()) {
      RuntimeUtils.warnOrDie(TAG, "Index exceeds total image count");
      return null;
    }

    if (entries.get(index) == null
        || !(entries.get(index) instanceof PlayBackDescriptiveTemplate)) {
      RuntimeUtils.warnOrDie(TAG, "Wrong type of items from playback carousel aggregate wrapper template.");
      return null;
    }

    final List<PlayBackDescriptiveImageItem> imageItems =
        ((PlayBackDescriptiveTemplate)entries.get(index)).getItems();
    if (imageItems == null || imageItems.isEmpty()) {
      RuntimeUtils.warnOrDie(TAG, "Playback descriptive template does not have items.");
      return null;
    }

    // Only the first image item is used, even when the entry holds several.
    return imageItems.get(0);
  }

  /**
   * Hook called once per successful bind with the card cover, the entry's first image item and
   * that entry's template, to attach the primary click behaviour.
   */
  public abstract void setClickAction(final SmallCoverStateContainer cover,
                                      final PlayBackDescriptiveImageItem item,
                                      final Template template);

  /**
   * Hook called right after setClickAction with the same arguments, to attach secondary actions to
   * the cover.
   */
  public abstract void setSecondaryActions(final SmallCoverStateContainer cover,
                                           final PlayBackDescriptiveImageItem item,
                                           final Template template);
}
