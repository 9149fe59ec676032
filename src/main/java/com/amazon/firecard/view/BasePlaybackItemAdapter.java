/*
 * Turns an aggregate template whose items are playback descriptive templates into carousel cards.
 * Each position resolves, through getValidatedPlayBackDescriptiveImageItem, to the first playback
 * image item of the sub-template at that index. onBindViewHolder turns that item into a cover
 * image, a progress bar, a play, pause or launch icon, progress text and a spoken description.
 * Subclasses supply setUpImageItem and setClickAction, which the bind calls for the main image and
 * the cover container. The item count is capped by an integer resource, ids come from item hash
 * codes, and the data-change callbacks do nothing.
 */
package com.amazon.firecard.view;

import amazon.fluid.widget.SmallCoverStateContainer;
import amazon.fluid.widget.State;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.template.BaseItemTemplate;
import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.PlayBackDescriptiveImageItem;
import com.amazon.firecard.template.PlayBackDescriptiveTemplate;
import com.amazon.firecard.template.PlayBackItem;
import com.amazon.firecard.template.Progress;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.carousel.CarouselViewBuilder;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.progress.ParsedContinueProgress;
import com.amazon.firecard.view.progress.ParsedNullProgress;
import com.amazon.firecard.view.progress.ParsedProgress;
import com.amazon.firecard.view.progress.SeasonEpisodeProgress;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.utils.ViewUtils;

import java.util.List;

/**
 * Abstract class BasePlaybackItemAdapter implements the CarouselViewBuilder.AdapterWrapper interface to manage a RecyclerView
 */

public abstract class BasePlaybackItemAdapter implements CarouselViewBuilder.AdapterWrapper {

  /**
   * Expected to be a BaseItemTemplate whose items are PlayBackDescriptiveTemplates; any other
   * shape is rejected with a warning when a position is resolved.
   */
  private final Template template;
  private final ActivityBadgeCountProvider activityBadgeCountProvider;
  private final DownloadDataProvider downloadDataProvider;
  private final String pfm;
  private final int itemLayoutId;
  private final ViewHelper helper;
  private final ActionExecutor actionExecutor;
  private final Context context;
  private final ReportableSnapshot snapshot;
  /**
   * Log tag chosen by the creator of the adapter and used for every warning raised here.
   */
  private final String TAG;
  private final String placeholderId;
  /**
   * When non-null, it wins over both the season/episode text and the parsed progress text, and it
   * also replaces the progress part of the content description.
   */
  private String overridePlaybackString;

  /**
   * Stores the arguments without checking them; a null or wrongly typed template is only caught
   * when a position is resolved.
   */
  BasePlaybackItemAdapter(
          Context context,
          Template template,
          ActionExecutor actionExecutor,
          DownloadDataProvider downloadDataProvider,
          ActivityBadgeCountProvider activityBadgeCountProvider,
          String pfm,
          String placeholderId,
          int itemLayoutId,
          ViewHelper helper,
          ReportableSnapshot snapshot,
          String TAG) {
    this.context = context;
    this.template = template;
    this.actionExecutor = actionExecutor;
    this.downloadDataProvider = downloadDataProvider;
    this.activityBadgeCountProvider = activityBadgeCountProvider;
    this.pfm = pfm;
    this.placeholderId = placeholderId;
    this.itemLayoutId = itemLayoutId;
    this.helper = helper;
    this.snapshot = snapshot;
    this.TAG = TAG;
  }

  /**
   * abstract method to set click action on smallCoverStateContainer. To be defined in child class
   */
  public abstract void setClickAction(SmallCoverStateContainer smallCoverStateContainer,
          PlayBackItem playBackItem,
          PlayBackDescriptiveImageItem item,
          PlayBackDescriptiveTemplate template);


  /**
   * Abstract method to set item properties.
   *
   * @param descriptiveImageTemplate the descriptiveImageTemplate to set properties for
   * @param viewHolder               the view holder the item is bound to
   */
  public abstract void setUpImageItem(PlaybackItemViewHolder viewHolder,
          DescriptiveImageItem descriptiveImageTemplate,
          PlayBackDescriptiveTemplate template);


  /**
   * Returns null, so no inner wrapper is reachable through this adapter.
   */
  @Override
  public CarouselViewBuilder.AdapterWrapper unwrap() {
    return null;
  }

  /**
   * Walks template, then the sub-template at position, then that sub-template's first item. Each
   * failed step calls warnOrDie and returns null: a null template, a template that is not a
   * BaseItemTemplate, a null item list or an out-of-range position, a sub-template of another
   * type, or one with no items.
   */
  PlayBackDescriptiveImageItem getValidatedPlayBackDescriptiveImageItem(int position) {
    PlayBackDescriptiveImageItem item;
    if (template == null) {
      RuntimeUtils.warnOrDie(TAG, "Null template, cannot bind view.");
      return null;
    }
    if (template instanceof BaseItemTemplate) {
      List<Template> subTemplateItems = ((BaseItemTemplate) template).getItems();
      // With three sub-templates, positions 0 to 2 pass and position 3 fails here.
      if (subTemplateItems == null || position >= subTemplateItems.size()) {
        RuntimeUtils.warnOrDie(TAG, "Index exceeds total image count");
        return null;
      }
      Template templateItem = subTemplateItems.get(position);

      if (templateItem instanceof PlayBackDescriptiveTemplate) {
        List<PlayBackDescriptiveImageItem> playBackDescriptiveImageItems = ((PlayBackDescriptiveTemplate) templateItem).getItems();
        if (playBackDescriptiveImageItems != null && !playBackDescriptiveImageItems.isEmpty()) {
          // Only element 0 is shown; any further items in the sub-template are ignored.
          item = playBackDescriptiveImageItems.get(0);
        } else {
          RuntimeUtils.warnOrDie(TAG, "Playback descriptive template does not have items.");
          return null;
        }
      } else {
        RuntimeUtils.warnOrDie(TAG, "Wrong type of items from playback carousel aggregate wrapper template.");
        return null;
      }
    } else {
      RuntimeUtils.warnOrDie(TAG, "Playback carousel view builder got invalid template: " + template.getClass().getSimpleName());
      return null;
    }
    return item;
  }


  /**
   * Once the item is validated, the cast of the sub-template on the next line cannot fail, because
   * validation already proved the template's type and the item's type at this position.
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, int numberOfItemsInPage) {
    PlayBackDescriptiveImageItem playBackDescriptiveImageItem = getValidatedPlayBackDescriptiveImageItem(position);
    if (playBackDescriptiveImageItem == null) {
      RuntimeUtils.warnOrDie(TAG, "Invalid PlayBackDescriptiveImageItem, cannot bind view.");
      return;
    }

    // only bind template items

    PlayBackDescriptiveTemplate playBackDescriptiveTemplate = (PlayBackDescriptiveTemplate) ((BaseItemTemplate) template).getItems().get(position);
    // The holder must come from onCreateViewHolder, which always builds a PlaybackItemViewHolder.
    PlaybackItemViewHolder viewHolder = (PlaybackItemViewHolder) holder;

    // Set up content img
    DescriptiveImageItem mainImageItem = playBackDescriptiveImageItem.getMainItem();
    setUpImageItem(viewHolder, mainImageItem, playBackDescriptiveTemplate);

    // Recycled holders may still carry the progress state of an earlier item, so it is removed
    // before the new progress is applied.
    SmallCoverStateContainer contentImageContainerFrameLayout = viewHolder.coverHolderFrame.getSmallCoverStateContainer();
    // remove any progress that was set
    for (State state : contentImageContainerFrameLayout.getStates()) {
      if (state.getStateId() == R.id.content_progress_state) {
        contentImageContainerFrameLayout.removeState(state);
        // Stopping right after removeState also avoids iterating the list further after it has
        // been modified.
        break; // the live list changed; one state per id is applied
      }
    }

    // set progress. See ViewUtils.setProgress. View should not be shown if no progress was parsed.
    Progress progress = mainImageItem.getProgress();
    ViewUtils.setProgress(viewHolder.progressBar, progress);
    // The container follows the bar's visibility, so hiding the bar for a missing progress hides
    // the whole progress area too.
    viewHolder.playbackProgressContainer.setVisibility(viewHolder.progressBar.getVisibility());

    // only setup the icon. setupImageItem does this for the rest of the content view
    PlayBackItem playBackItem = playBackDescriptiveImageItem.getPlayBackItem();
    // For an unknown control, the icon gets resource 0 and a null description after the warning.
    int drawableRes = 0;
    String contentDescription = null;
    switch (playBackItem.playBackControl()) {
      case PLAY:
        drawableRes = R.drawable.ic_btn_up_next_play;
        contentDescription = context.getString(R.string.acc_play);
        break;
      case PAUSE:
        drawableRes = R.drawable.ic_btn_up_next_pause;
        contentDescription = context.getString(R.string.acc_pause);
        break;
      case LAUNCH:
        drawableRes = R.drawable.ic_btn_up_next_external_link;
        contentDescription = context.getString(R.string.acc_launch);
        break;
      default:
        RuntimeUtils.warnOrDie(TAG, "Error parsing playback status, not PLAY, PAUSE or LAUNCH.");
        break;
    }
    ViewUtils.setupDrawable(viewHolder.playbackIcon, drawableRes, contentDescription);

    // set progress text. Favor SeasonEpisode over quantitive Length, if applicable.
    SeasonEpisodeProgress seasonEpisodeProgress = new SeasonEpisodeProgress(mainImageItem.getSecondaryText());
    ParsedProgress parsedProgress;

    if (progress != null) {
      parsedProgress = new ParsedContinueProgress(progress, context.getResources());
    } else {
      parsedProgress = new ParsedNullProgress();
    }

    // Text precedence is the override string, then a valid season/episode parse of the secondary
    // text, then the parsed progress. A null progress yields ParsedNullProgress.
    String progressText = overridePlaybackString;
    if (progressText == null) {
      if (seasonEpisodeProgress.isValidProcess()) {
        progressText = seasonEpisodeProgress.toString();
      } else {
        progressText = parsedProgress.parsePlaybackString();
      }
    }

    // set click action on img
    setClickAction(contentImageContainerFrameLayout, playBackItem, playBackDescriptiveImageItem, playBackDescriptiveTemplate);// set progress text
    // The click action on the cover is set just before this, after the progress state was cleared.
    helper.setText(viewHolder.playbackText, progressText);

    // set content description
    String progressContentDesc = overridePlaybackString == null ? parsedProgress.parseContentDescription() : overridePlaybackString;

    // Null texts become empty strings so the formatted description does not contain the word null.
    String primaryText = mainImageItem.getPrimaryText() != null ? mainImageItem.getPrimaryText() : "";
    String secondaryText = mainImageItem.getSecondaryText() != null ? mainImageItem.getSecondaryText() : "";
    // The position is made one-based for speech, e.g. position 0 of 5 items is read as 1 of 5.
    String contentDescriptionForView = buildContentDescription(contentDescription, primaryText, secondaryText, progressContentDesc, position + 1, numberOfItemsInPage);
    viewHolder.coverHolderFrame.getSmallCoverStateContainer().setContentDescription(contentDescriptionForView);
  }

  /**
   * getItemViewType always returns itemLayoutId, so the assertion checks that the requested type
   * is that layout. The view is inflated without attaching, because the RecyclerView attaches it.
   */
  @Override
  public PlaybackItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    Context context = parent.getContext();
    CarouselViewBuilder.AdapterWrapper.Utils.assertViewType(TAG, context, viewType, itemLayoutId);
    View itemView = LayoutInflater.from(context)
            .inflate(itemLayoutId, parent, false);
    PlaybackItemViewHolder holder = new PlaybackItemViewHolder(itemView);
    return holder;
  }

  @Override
  public int getItemCount() {
    // Shows at most the resource limit, e.g. 12 template items with a limit of 10 gives 10 cards.
    return Math.min(template.getItemCount(), context.getResources().getInteger(R.integer.continue_v2_content_count));
  }

  /**
   * Fills the card description format with action, texts, position and total. The progress text is
   * appended directly, with no separator, and only when it is non-empty.
   */
  private String buildContentDescription(String action, String primaryText, String secondaryText,
          String progress, int position, int totalItems) {
    StringBuffer contentDesc = new StringBuffer();
    contentDesc.append(String.format(context.getString(R.string.acc_continue_v2_card_description),
            action, primaryText, secondaryText, position, totalItems));
    if (!progress.isEmpty()) {
      contentDesc.append(progress);
    }

    return contentDesc.toString();
  }

  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    // no-op for now
  }

  @Override
  public int getItemViewType(int position) {
    // A single view type is used, equal to the item layout id.
    return itemLayoutId;
  }

  /**
   * The id is the item's hash code, so equal hash codes give equal ids. A position that fails
   * validation falls back to the position itself.
   */
  @Override
  public long getItemId(int position) {
    PlayBackDescriptiveImageItem item = getValidatedPlayBackDescriptiveImageItem(position);
    long ret;
    if (item == null) {
      RuntimeUtils.warnOrDie(TAG, "PlayBackDescriptiveImageItem is null");
      ret = position; // fall back to the position
    } else {
      ret = item.hashCode();
    }
    return ret;
  }

  @Override
  public boolean hasStableIds() {
    // Relies on getItemId giving the same id for the same item across binds.
    return true;
  }

  @Override
  public void onChanged() {
    // no-op for now
  }

  @Override
  public void onItemRangeChanged(int positionStart, int itemCount) {
    // no-op for now
  }

  @Override
  public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
    // no-op for now
  }

  @Override
  public void onItemRangeInserted(int positionStart, int itemCount) {
    // no-op for now
  }

  @Override
  public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
    // no-op for now
  }

  @Override
  public void onItemRangeRemoved(int positionStart, int itemCount) {
    // no-op for now
  }

}
