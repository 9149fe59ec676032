/*
 * Builds a carousel that shows a large editorial image beside its cards. It looks up the editorial
 * image view in the root layout, loads the template's editorial item into it on each bind, and
 * returns it as the editorial view, so the base class fades and shifts it and forwards touches to
 * it as the cards scroll. The adapter is wrapped so that position 0 holds a blank overlay header
 * that sits over the image, and every real card moves one position to the right. For this reason,
 * FIRST_CAROUSEL_ITEM_POSITION points the base class at the first real card.
 */
package com.amazon.firecard.view.carousel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.template.EditorialDisplay;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.ActivityBadgeCountProvider;
import com.amazon.firecard.view.CoverHolderFrame;
import com.amazon.firecard.view.R;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.images.extractor.ImageDimensions;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.utils.ViewHelper;

/**
 * GraphicalCarouselViewBuilder for the graphical carousel view.
 * Contains an editorial asset in addition to the items in the carousel.
 */
public abstract class GraphicalCarouselViewBuilder extends BaseEditorialCarouselViewBuilder {

  private static final String TAG = FireLog.getTag(GraphicalCarouselViewBuilder.class);

  /**
   * Separate from the helper passed into createAdapter; this one is used only to load the
   * editorial image in onBindView.
   */
  private final ViewHelper helper = new ViewHelper(TAG);

  /**
   * First item in this carousel is blank where the editorial asset will be overlaid. So first
   * visible carousel item should be considered as the second one.
   */
  public static final int FIRST_CAROUSEL_ITEM_POSITION = 1;

  /**
   * Must exist in the root layout, because the constructor uses it right after the lookup.
   */
  private CoverHolderFrame graphicalAsset;

  public GraphicalCarouselViewBuilder(
      final ViewGroup parentView,
      final int layoutId,
      int itemLayoutId,
      final CarouselProperties properties) {
    super(parentView, layoutId, itemLayoutId, properties);

    graphicalAsset = root.findViewById(R.id.graphical_asset);
    graphicalAsset.setTag("graphical asset");
  }

  @Override
  protected AdapterWrapper createAdapter(final Context context,
                                         final Template template,
                                         final ActionExecutor actionExecutor,
                                         final ImageLoader imageLoader,
                                         final DownloadDataProvider downloadDataProvider,
                                         final ActivityBadgeCountProvider activityBadgeCountProvider,
                                         final String parentComponentName,
                                         final String parentComponentTag,
                                         final ImageDimensions defaultAssetImageDimensions,
                                         final int itemLayoutId,
                                         final ViewHelper helper,
                                         final ReportableSnapshot templateSnapshot) {
    // The parent builds the base adapter, which is then wrapped, so the one-position header shift
    // applies on top of all its behaviour.
    final AdapterWrapper base = super.createAdapter(context,
        template,
        actionExecutor,
        imageLoader,
        downloadDataProvider,
        activityBadgeCountProvider,
        parentComponentName,
        parentComponentTag,
        defaultAssetImageDimensions,
        itemLayoutId,
        helper,
        templateSnapshot);
    return new GraphicalAdapter(base, template);
  }

  @Override
  protected View getEditorialView() {
    return graphicalAsset;
  }

  @Override
  public void onBindView(final Template template,
                         final ImageLoader imageLoader,
                         final TextColorProvider titleColorProvider,
                         final TextColorProvider subtitleColorProvider,
                         final ActionExecutor actionExecutor,
                         final DownloadDataProvider downloadDataProvider,
                         final ActivityBadgeCountProvider activityBadgeCountProvider,
                         final String parentComponentName,
                         final boolean isTwoPCard,
                         final String parentComponentTag,
                         final boolean isAccessibilityEnabled,
                         final ReportableSnapshot templateSnapshot) {
    super.onBindView(
        template,
        imageLoader,
        titleColorProvider,
        subtitleColorProvider,
        actionExecutor,
        downloadDataProvider,
        activityBadgeCountProvider,
        parentComponentName,
        isTwoPCard,
        parentComponentTag,
        isAccessibilityEnabled,
        templateSnapshot);

    // The helper is set up for the current template, loader, executor, accessibility state and
    // snapshot, and prepared before the editorial image is set up.
    helper.withTemplate(template)
        .withImageLoader(imageLoader)
        .withActionExecutor(actionExecutor)
        .withAccessibilityInfo(isAccessibilityEnabled)
        .withSnapshot(templateSnapshot)
        .prepare();

    // A template that is not an EditorialDisplay leaves the editorial image as it was. The header
    // bind and item id in GraphicalAdapter still cast the template to EditorialDisplay.
    if (template instanceof EditorialDisplay) {
      final EditorialDisplay editorialTemplate = (EditorialDisplay) template;
      final ImageItem imageItem = editorialTemplate.getEditorialItem();
      if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
        FireLog.d(TAG, "EditorialAsset imageItem : " + imageItem);
      }
      // The editorial image uses the wide size type, with the tall editorial dimensions passed for
      // both dimension arguments.
      helper.setUpThumbnailImage(graphicalAsset,
          imageItem,
          ItemSizes.SizeType.WIDE,
          ImageDimensions.EDITORIAL_TALL,
          ImageDimensions.EDITORIAL_TALL,
          downloadDataProvider,
          activityBadgeCountProvider,
          parentComponentName,
          parentComponentTag);
    }
  }

  @Override
  protected int getFirstCarouselItemPosition() {
    return FIRST_CAROUSEL_ITEM_POSITION;
  }

  /**
   * Shifts the wrapped adapter by one position to insert the header. For example, with 5 base
   * cards the count is 6, and position 3 binds base card 2.
   */
  private static class GraphicalAdapter extends CarouselViewBuilder.BaseAdapterWrapper {
    private final Template template;

    GraphicalAdapter(CarouselViewBuilder.AdapterWrapper base, Template template) {
      super(base);
      this.template = template;
    }

    @Override
    public int getItemCount() {
      return base.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
      if (position == 0) {
        // The overlay layout id serves as the header's view type and is matched again in
        // onCreateViewHolder and onBindViewHolder.
        return R.layout.graphical_asset_overlay;
      }
      return base.getItemViewType(position - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      if (viewType == R.layout.graphical_asset_overlay) {
        final View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.graphical_asset_overlay, parent, false);
        return new GraphicalViewHolder(view);
      }
      return base.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, int payloadPosition) {
      // Detects the header by its view type. The header only gets a content description, taken
      // from the editorial item, so accessibility describes the image it covers.
      if (getItemViewType(position) == R.layout.graphical_asset_overlay) {
        final EditorialDisplay editorialTemplate = (EditorialDisplay) template;
        ((GraphicalViewHolder) holder).overlay.setContentDescription(
            editorialTemplate.getEditorialItem().getContentDescription());
      } else {
        // Both the position and the payload position are shifted down by one to match the wrapped
        // adapter's indexing.
        base.onBindViewHolder(holder, position - 1, payloadPosition - 1);
      }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
      final boolean isHeader = holder instanceof GraphicalViewHolder;
      // The header holder was created here, not by the wrapped adapter, so it is not passed on to
      // that adapter.
      if (!isHeader) {
        base.onViewRecycled(holder);
      }
      // i.e. when recycling the header, we do nothing.
    }

    @Override
    public long getItemId(int position) {
      if (position == 0) {
        // For the header, use the hash code of the editorial item.
        final EditorialDisplay editorialTemplate = (EditorialDisplay) template;
        // Gives the header an id tied to the editorial item, while all other ids come from the
        // shifted index.
        return editorialTemplate.getEditorialItem().hashCode();
      }
      return super.getItemId(position - 1);
    }
  }

  protected static class GraphicalViewHolder extends CarouselViewBuilder.ViewHolder {
    /**
     * View inside the header that carries the editorial item's content description.
     */
    final View overlay;

    public GraphicalViewHolder(View itemView) {
      super(itemView);
      overlay = itemView.findViewById(R.id.graphical_asset_overlay_view);
    }
  }
}
