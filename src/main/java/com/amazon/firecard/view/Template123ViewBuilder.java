/*
 * Renders a horizontal carousel of playback cards. The builder hands its row layout, default card
 * layout and carousel properties to the shared carousel base, and its adapter binds each position.
 * The template is expected to be a BaseItemTemplate whose children are PlayBackDescriptiveTemplate
 * entries. For each position the adapter takes the first PlayBackDescriptiveImageItem of that
 * child and draws its main image item through ViewHelper. It then adds a progress bar, a play or
 * pause icon, playback text, a click action and a spoken description. The content type, read from
 * the card's intent action, picks both the layout inflated for the card and whether app text
 * replaces the icon.
 */
package com.amazon.firecard.view;

import amazon.fluid.widget.SmallCoverStateContainer;
import amazon.fluid.widget.State;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.action.AndroidIntentAction;
import com.amazon.firecard.template.BaseItemTemplate;
import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.PlayBackDescriptiveImageItem;
import com.amazon.firecard.template.PlayBackDescriptiveTemplate;
import com.amazon.firecard.template.PlayBackItem;
import com.amazon.firecard.template.Progress;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.carousel.CarouselViewBuilder;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.images.extractor.ImageDimensions;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.progress.ParsedContinueProgress;
import com.amazon.firecard.view.progress.ParsedNullProgress;
import com.amazon.firecard.view.progress.ParsedProgress;
import com.amazon.firecard.view.progress.SeasonEpisodeProgress;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.utils.ViewUtils;
import com.amazon.firecard.view.widget.CarouselRecyclerView;

import java.util.List;

/**
 * Builder for rendering a templateId 123 carousel template.
 */
final class Template123ViewBuilder extends CarouselViewBuilder<CarouselRecyclerView> {
    private static final String TAG = FireLog.getTag(Template123ViewBuilder.class);

    /**
     * Passes the row layout, the default card layout and the template-123 carousel properties to
     * the base builder; overScrollEnabled is forwarded unchanged.
     */
    Template123ViewBuilder(final ViewGroup parent, final boolean overScrollEnabled) {
        super(
                parent,
                R.layout.template_123,
                R.layout.carousel_playback_item_view_combined,
                CarouselProperties.TEMPLATE_123,
                overScrollEnabled);
    }

    /**
     * Builds the adapter the base carousel drives. itemViewLayoutId becomes the adapter's default
     * view type, which getItemViewType returns for every card that is not app content.
     */
    @Override
    protected AdapterWrapper createAdapter(@NonNull final Context context,
                                           @NonNull final Template template,
                                           @NonNull final ActionExecutor actionExecutor,
                                           @NonNull final ImageLoader imageLoader,
                                           @NonNull final DownloadDataProvider downloadDataProvider,
                                           @NonNull final ActivityBadgeCountProvider activityBadgeCountProvider,
                                           @NonNull final String pfm,
                                           @NonNull final String placeholderId, final ImageDimensions itemDimensions,
                                           final int itemViewLayoutId,
                                           @NonNull final ViewHelper viewHelper,
                                           @Nullable final ReportableSnapshot reportableSnapshot) {
        return new PlaybackItemAdapter(context, template, actionExecutor, downloadDataProvider,
                activityBadgeCountProvider, pfm, placeholderId, itemViewLayoutId, viewHelper, reportableSnapshot);
    }

    /**
     * Adds the playback views of one card to the base holder's views, such as coverHolderFrame.
     * Each one comes from findViewById, so a view whose id is absent from the inflated layout is
     * null; onBindViewHolder checks appText for null, which lets a layout omit primary_text.
     */
    static class PlaybackItemViewHolder extends ViewHolder {
        final ProgressBar progressBar;
        final ImageView playbackIcon; //This houses the play/pause button
        final TextView playbackText; //This is the playback progress text
        final ViewGroup playbackProgressContainer;
        final TextView appText;

        PlaybackItemViewHolder(final View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
            playbackIcon = itemView.findViewById(R.id.playback_icon);
            playbackText = itemView.findViewById(R.id.playback_text);
            playbackProgressContainer = itemView.findViewById(R.id.playback_progress);
            appText = itemView.findViewById(R.id.primary_text);
        }
    }

    /**
     * The adapter for loading playback items into the carousel.
     * The template should be a {@link BaseItemTemplate} holding aggregated children.
     */
    static class PlaybackItemAdapter implements AdapterWrapper {
        @NonNull
        private final Context context;
        @NonNull
        private final Template template;
        @NonNull
        private final ActionExecutor actionExecutor;
        @NonNull
        private final DownloadDataProvider downloadDataProvider;
        @NonNull
        private final ActivityBadgeCountProvider activityBadgeCountProvider;
        @NonNull
        private final String pfm;
        @NonNull
        private final String placeholderId;
        /**
         * The default card layout id, also used as the view type for every non-app card.
         */
        @LayoutRes
        private final int itemLayoutId;
        @NonNull
        private final ViewHelper viewHelper;
        /**
         * When non-null, this string replaces both the season/episode text and the parsed progress
         * as the visible playback text, and it also becomes the progress part of the spoken
         * description.
         */
        private String overridePlaybackString;

        PlaybackItemAdapter(@NonNull final Context context, @NonNull final Template template,
                            @NonNull final ActionExecutor actionExecutor,
                            @NonNull final DownloadDataProvider downloadDataProvider,
                            @NonNull final ActivityBadgeCountProvider activityBadgeCountProvider,
                            @NonNull final String pfm, @NonNull final String placeholderId,
                            @LayoutRes final int itemLayoutId, @NonNull final ViewHelper viewHelper,
                            @Nullable final ReportableSnapshot reportableSnapshot) {
            this.context = context;
            this.template = template;
            this.actionExecutor = actionExecutor;
            this.downloadDataProvider = downloadDataProvider;
            this.activityBadgeCountProvider = activityBadgeCountProvider;
            this.pfm = pfm;
            this.placeholderId = placeholderId;
            this.itemLayoutId = itemLayoutId;
            this.viewHelper = viewHelper;
        }

        /**
         * Walks from an adapter position down to the card's data, returning null after a warnOrDie
         * call at the first failed check. The checks, in order: a null template; a template that
         * is not a BaseItemTemplate; a null item list, or a position at or past its size; a child
         * that is null or not a PlayBackDescriptiveTemplate; a child with no items. For example,
         * with three children and position 3, the size check fails and null comes back. Only the
         * first grandchild is returned, so further items of a child do not affect the card.
         */
        PlayBackDescriptiveImageItem getValidatedPlayBackDescriptiveImageItem(int position) {
            // The template holds aggregated PlayBackDescriptiveTemplate children.
            if (template == null) {
                RuntimeUtils.warnOrDie(TAG, "Null template, cannot bind view.");
                return null;
            }
            if (!(template instanceof BaseItemTemplate)) {
                RuntimeUtils.warnOrDie(TAG, "Playback carousel view builder got invalid template: "
                        + template.getClass().getSimpleName());
                return null;
            }
            //template is guaranteed to be BaseItemTemplate
            BaseItemTemplate itemTemplate = (BaseItemTemplate)template;
            final List<Item> items = itemTemplate.getItems();
            if (items == null || position >= items.size()) {
                RuntimeUtils.warnOrDie(TAG, "Index exceeds total image count");
                return null;
            }
            if(items.get(position) == null || !(items.get(position) instanceof PlayBackDescriptiveTemplate)) {
                RuntimeUtils.warnOrDie(TAG, "Wrong type of items from playback carousel aggregate wrapper template.");
                return null;
            }
            final List<PlayBackDescriptiveImageItem> playBackDescriptiveImageItems =
                    ((PlayBackDescriptiveTemplate) items.get(position)).getItems();
            if (playBackDescriptiveImageItems == null || playBackDescriptiveImageItems.isEmpty()) {
                RuntimeUtils.warnOrDie(TAG, "Playback descriptive template does not have items.");
                return null;
            }
            return playBackDescriptiveImageItems.get(0);
        }

        /**
         * Binds one card in a fixed order: validate, set up the cover image, strip the content
         * progress state, fill the bar and icon, choose the playback text, attach the click
         * action, then set the spoken description. position is zero-based, and count is the total
         * used in the description.
         */
        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position, final int count) {
            PlayBackDescriptiveImageItem item = getValidatedPlayBackDescriptiveImageItem(position);
            if (item == null) {
                RuntimeUtils.warnOrDie(TAG, "Invalid PlayBackDescriptiveImageItem, cannot bind view.");
                return;
            }

            // This cast cannot fail here, because validation has just proved that this child is a
            // PlayBackDescriptiveTemplate.
            PlayBackDescriptiveTemplate playBackDescriptiveTemplate =
                    (PlayBackDescriptiveTemplate) ((BaseItemTemplate) template).getItems().get(position);
            final PlaybackItemViewHolder playbackHolder = (PlaybackItemViewHolder) holder;

            final DescriptiveImageItem mainItem = item.getMainItem();
            // The cover image and its states come from the shared helper, which draws the main
            // item at the large size.
            viewHelper.setUpDescriptiveImageItem(playbackHolder.coverHolderFrame,
                    null, null, null, mainItem,
                    ItemSizes.SizeType.LARGE,
                    downloadDataProvider, activityBadgeCountProvider, pfm, placeholderId);

            // This container later receives the click listener and the content description as
            // well, so it stands for the whole card.
            SmallCoverStateContainer state = playbackHolder.coverHolderFrame.getSmallCoverStateContainer();
            //Remove the preexisting progress bar from the card because we show it in a different format
            final List<State> states = state.getStates();
            // Only the first state carrying the content progress id is removed.
            for (State entry:states) {
                if(entry.getStateId() == R.id.content_progress_state) {
                    state.removeState(entry);
                    break; // the live list changed; one state per id is applied
                }
            }

            // The main item's Progress drives both the bar and, further down, the parsed playback
            // text and description.
            final Progress progress = mainItem.getProgress();
            ViewUtils.setProgress(playbackHolder.progressBar, progress);
            // The container copies whatever visibility ViewUtils.setProgress gave the bar, so a
            // hidden bar also hides the playback text beside it.
            playbackHolder.playbackProgressContainer.setVisibility(playbackHolder.progressBar.getVisibility());

            // An iconRes of 0 means no icon. It stays 0 for LAUNCH and for an unrecognised
            // control, and the icon view is then hidden below.
            @DrawableRes
            int iconRes = 0;
            String iconContentDescription = null;
            final PlayBackItem playBackItem = item.getPlayBackItem();
            // PLAY and PAUSE each pick a small icon plus a spoken label. A non-null label later
            // selects the with-button description format; LAUNCH leaves it null and selects the
            // no-button format.
            switch(playBackItem.playBackControl()) {
                case PLAY:
                    iconRes = R.drawable.ic_btn_up_next_play_small;
                    iconContentDescription = context.getString(R.string.acc_play);
                    break;
                case PAUSE:
                    iconRes = R.drawable.ic_btn_up_next_pause_small;
                    iconContentDescription = context.getString(R.string.acc_pause);
                    break;
                case LAUNCH:
                    iconRes = 0;
                    iconContentDescription = null;
                    break;
                default:
                    RuntimeUtils.warnOrDie(TAG, "Error parsing playback status, not PLAY, PAUSE or LAUNCH.");
            }

            // App content takes priority over the icon: the icon is hidden even for PLAY or PAUSE,
            // yet iconContentDescription still reaches the description. If the layout has no
            // primary_text view, control falls through to the icon branches instead.
            final String contentType = getContentType(position);
            if (TextUtils.equals(contentType, "CONTENT_TYPE_APPS")
                    && playbackHolder.appText != null) {
                //For apps, hide the icon and show the primary text of the main item
                playbackHolder.playbackIcon.setVisibility(View.GONE);
                playbackHolder.appText.setText(mainItem.getPrimaryText());
            } else if (iconRes == 0) {
                playbackHolder.playbackIcon.setVisibility(View.GONE);
            } else {
                ViewUtils.setupDrawable(playbackHolder.playbackIcon, iconRes, iconContentDescription);
            }
            // The secondary text is parsed for season and episode information; when it is valid,
            // its text is shown in preference to the time-based progress.
            SeasonEpisodeProgress seasonEpisodeProgress;
            seasonEpisodeProgress = new SeasonEpisodeProgress(mainItem.getSecondaryText());

            // A null Progress gets the null variant, so the playback string and the content
            // description can both be requested below without null checks.
            ParsedProgress parsedProgress;
            if (progress != null) {
                parsedProgress = new ParsedContinueProgress(progress, context.getResources());
            } else {
                parsedProgress = new ParsedNullProgress();
            }

            // If overridePlaybackString is not null, use this string instead.
            String playbackString;
            if (overridePlaybackString != null) {
                playbackString = overridePlaybackString;
            } else if(seasonEpisodeProgress.isValidProcess()){
                playbackString = seasonEpisodeProgress.toString();
            } else {
                playbackString = parsedProgress.parsePlaybackString();
            }

            // The playback item's own action wins, and the outer item's action is only a fallback.
            // getContentType applies the same rule, so the layout choice and the click target come
            // from the same action.
            Action action = playBackItem.getPrimaryAction() != null ?
                    playBackItem.getPrimaryAction() : item.getPrimaryAction();
            // The listener is attached to the state container, and the child template and playback
            // item are passed along to the executor.
            ActionExecutor.bindClickListener(state, actionExecutor, action, playBackDescriptiveTemplate, playBackItem);
            viewHelper.setText(playbackHolder.playbackText, playbackString);

            // The spoken progress part follows the override when one is set, otherwise the parsed
            // progress. Unlike the visible text, it never uses the season/episode string.
            String progressContentDesc = overridePlaybackString != null ?
                    overridePlaybackString: parsedProgress.parseContentDescription();

            // Missing texts become empty strings, so the format call never receives null for them.
            String primaryText = mainItem.getPrimaryText() != null ? mainItem.getPrimaryText() : "";
            String secondaryText = mainItem.getSecondaryText() != null ? mainItem.getSecondaryText() : "";
            // position + 1 makes the spoken index one-based: position 0 with count 5 passes 1 and
            // 5.
            String contentDesc = buildContentDescription(iconContentDescription, primaryText, secondaryText,
                    progressContentDesc, position + 1, count);
            // The description goes on the same view that takes the click.
            playbackHolder.coverHolderFrame.getSmallCoverStateContainer().setContentDescription(contentDesc);
        }

        @Override
        @NonNull
        public PlaybackItemViewHolder onCreateViewHolder(final @NonNull ViewGroup parent, final int viewType) {
            // viewType is itself a layout resource id returned by getItemViewType, so it is
            // inflated directly. attachToRoot is false because RecyclerView attaches the view
            // itself.
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View itemView = inflater.inflate(viewType, parent, false);
            return new PlaybackItemViewHolder(itemView);
        }

        @Override
        public void onViewRecycled(@NonNull final RecyclerView.ViewHolder holder) {
        }

        @Override
        public int getItemCount() {
            // The card count is capped by an integer resource. With eight children and a resource
            // value of five, five cards are shown; with three children, three are shown.
            int count = context.getResources().getInteger(R.integer.continue_v2_content_count);
            return Math.min(template.getItemCount(), count);
        }

        /**
         * Picks the with-button format when there is an icon label and the no-button format
         * otherwise. It fills the chosen format with the label, primary text, secondary text,
         * one-based position and count, in that order. In the no-button case the label argument is
         * null.
         */
        private String buildContentDescription (String iconContentDescription, String primaryText,
                                                String secondaryText, String playback, int position, int itemCount) {
            StringBuffer stringBuffer = new StringBuffer();
            int contentDescriptionRes;
            if (iconContentDescription != null) {
                //has button
                contentDescriptionRes = R.string.acc_continue_v2_card_description;
            } else {
                //no button
                contentDescriptionRes = R.string.acc_continue_v2_card_no_button_description;
            }
            stringBuffer.append( String.format(context.getString(contentDescriptionRes),
                    iconContentDescription,
                    primaryText,
                    secondaryText,
                    position,
                    itemCount));
            // The playback description is appended straight after the formatted text, with no
            // separator added here; an empty one adds nothing.
            if(!playback.isEmpty()) {
                stringBuffer.append(playback);
            }
            return stringBuffer.toString();
        }

        /**
         * The data-change callbacks do nothing, because the adapter reads the template afresh on
         * each bind.
         */
        @Override
        public void onChanged() {
        }

        @Override
        public void onItemRangeChanged(final int positionStart, final int itemCount) {
        }

        @Override
        public void onItemRangeChanged(final int positionStart, final int itemCount, final Object payload) {
        }

        @Override
        public void onItemRangeInserted(final int positionStart, final int itemCount) {
        }

        @Override
        public void onItemRangeRemoved(final int positionStart, final int itemCount) {
        }

        @Override
        public void onItemRangeMoved(final int fromPosition, final int toPosition, final int itemCount) {

        }

        @Override
        public int getItemViewType(final int position) {
            // Returns layout resource ids rather than small indexes. App content uses the two-line
            // wrapping layout, and everything else uses the layout given at construction. Because
            // onCreateViewHolder inflates the view type directly, no separate mapping from type to
            // layout exists.
            final String contentType = getContentType(position);
            if(TextUtils.equals(contentType, "CONTENT_TYPE_APPS")) {
                return R.layout.carousel_playback_item_view_combined_2l_wrapping;
            }
            return itemLayoutId;
        }

        /**
         * Reads the CONTENT_TYPE extra from the chosen action. An action that is not an
         * AndroidIntentAction, or an extra that is absent or not a String, yields the empty
         * string, which matches no content type.
         */
        private String getContentType(int position) {
            PlayBackDescriptiveImageItem item = getValidatedPlayBackDescriptiveImageItem(position);
            Item playBackItem = item.getPlayBackItem();
            Action action = playBackItem.getPrimaryAction() != null ?
                    playBackItem.getPrimaryAction() : item.getPrimaryAction();
            if (action instanceof AndroidIntentAction) {
                final AndroidIntentAction intentAction = (AndroidIntentAction) action;
                final Object boxedContentType = intentAction.getExtra("CONTENT_TYPE");
                if (boxedContentType instanceof  String) {
                    return  (String)boxedContentType;
                }
            }
            return "";
        }

        @Override
        public boolean hasStableIds() {
            // Stable ids let RecyclerView match cards across updates through getItemId.
            return true;
        }

        @Override
        public long getItemId(int position) {

            // The id is the hash code of the validated item. If validation fails, the position
            // itself serves as the id.
            Object item = getValidatedPlayBackDescriptiveImageItem(position);
            // Validated item should be non-null. If it's null, that means
            // something bad happened and the position is used as the id.
            if (item == null) {
                RuntimeUtils.warnOrDie(TAG, "PlayBackDescriptiveImageItem is null");
                return position;
            }

            return item.hashCode();
        }

        @Override
        public AdapterWrapper unwrap() {
            // There is no inner adapter to expose, so null is returned.
            return null;
        }
    }

}
