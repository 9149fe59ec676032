/*
 * A carousel view builder for an aggregate template whose items are themselves templates, one per
 * carousel position. createAdapter stacks three layers: the adapter from the superclass, a
 * PlaybackItemAdapter that does the binding, and an ItemLimitAdapter tied to this builder's item
 * limit. For each position the adapter reads the aggregate's item list. A Template26 item is
 * rendered by a nested view builder. A PlayBackDescriptiveTemplate item is either bound by the
 * wrapped adapter with its actions replaced, when its action's CONTENT_TYPE extra is
 * "CONTENT_TYPE_APPS", or bound in full as a playback card with cover, progress, play/pause icon,
 * text and spoken description. getItemViewType and onCreateViewHolder must agree on the view type
 * codes: 26, or a layout resource id.
 */
package com.amazon.firecard.view;

import amazon.fluid.widget.SmallCoverStateContainer;
import amazon.fluid.widget.State;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.amazon.firecard.template.Template26;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.carousel.CarouselViewBuilder;
import com.amazon.firecard.view.carousel.ItemLimitAdapterFactory;
import com.amazon.firecard.view.carousel.UpNextChildCarouselViewBuilder;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.images.extractor.ImageDimensions;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.progress.ParsedContinueProgress;
import com.amazon.firecard.view.progress.ParsedNullProgress;
import com.amazon.firecard.view.progress.ParsedProgress;
import com.amazon.firecard.view.progress.SeasonEpisodeProgress;
import com.amazon.firecard.view.text.DefaultTextColorProvider;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.utils.ViewUtils;

import java.util.List;

/**
 * This viewbuilder reuses carouselviewbuilder adapter in order to inject wrapper template
 * its logic.
 */
final class Template127ViewBuilder extends UpNextChildCarouselViewBuilder implements ItemLimitAdapterFactory.AdapterItemLimit {

    private static final String TAG = FireLog.getTag(Template127ViewBuilder.class);

    /**
     * Item limit that this builder exposes through AdapterItemLimit; it starts at 50 until
     * setItemLimit replaces it.
     */
    private int itemLimit = 50;

    /**
     * Refer to {@link com.amazon.firecard.view.carousel.CarouselViewBuilder} for debugBounds parameter doc.
     */
    Template127ViewBuilder(final ViewGroup parent, final boolean debugBounds) {
        // The public constructor builds an anonymous ItemLimitAdapterFactory and hands it to the
        // private constructor, which registers this builder as the factory's limit provider.
        this(parent, debugBounds, new ItemLimitAdapterFactory() {

            @Override
            public CarouselViewBuilder.AdapterWrapper createUnlimitedAdapter(Context context,
                                                            Template template,
                                                            ActionExecutor actionExecutor,
                                                            ImageLoader imageLoader,
                                                            DownloadDataProvider downloadDataProvider,
                                                            ActivityBadgeCountProvider activityBadgeCountProvider,
                                                            String pfm,
                                                            String placeholderId,
                                                            ImageDimensions imageDimensions,
                                                            int itemLayoutId,
                                                            ViewHelper helper,
                                                            ReportableSnapshot metrics) {
                // The unlimited adapter from this factory starts from a plain DefaultAdapter,
                // built with the same arguments the factory receives.
                CarouselViewBuilder.DefaultAdapter defaultAdapter = new CarouselViewBuilder.DefaultAdapter(context,
                                template,
                                actionExecutor,
                                imageLoader,
                                downloadDataProvider,
                                activityBadgeCountProvider,
                                pfm,
                                placeholderId,
                                imageDimensions,
                                itemLayoutId,
                                helper,
                                metrics);

                // The playback adapter wraps that default adapter, so playback-specific binding
                // runs first and can delegate to the default adapter; imageDimensions is not
                // passed on because PlaybackItemAdapter does not take it.
                CarouselViewBuilder.AdapterWrapper playbackAdapter = new PlaybackItemAdapter(defaultAdapter,
                        context,
                        template,
                        actionExecutor,
                        imageLoader,
                        downloadDataProvider,
                        activityBadgeCountProvider,
                        pfm,
                        placeholderId,
                        itemLayoutId,
                        helper,
                        metrics);
                return playbackAdapter;
            }
        });
    }

    /**
     * Passes the section layout, the playback item layout and the TEMPLATE_127 carousel properties
     * to the superclass. The factory is not kept as a field.
     */
    private Template127ViewBuilder(final ViewGroup parent, final boolean debugBounds, final ItemLimitAdapterFactory factory) {
        super(parent,
                R.layout.template_section_up_next,
                R.layout.carousel_up_next_playback_item,
                CarouselProperties.TEMPLATE_127,
                debugBounds);
        // Registers this builder as the factory's limit provider, so the factory's limit reads and
        // writes go through getItemLimit and setItemLimit below.
        factory.setLimitProvider(this);
    }

    @Override
    protected CarouselViewBuilder.AdapterWrapper createAdapter(Context context,
                                           Template template,
                                           ActionExecutor actionExecutor,
                                           ImageLoader imageLoader,
                                           DownloadDataProvider downloadDataProvider,
                                           ActivityBadgeCountProvider activityBadgeCountProvider,
                                           String pfm,
                                           String placeholderId,
                                           ImageDimensions imageDimensions,
                                           int itemLayoutId,
                                           ViewHelper helper,
                                           ReportableSnapshot metrics) {
        // Builds the adapter the superclass would use; it becomes the base that
        // PlaybackItemAdapter delegates to for app-type entries.
        CarouselViewBuilder.AdapterWrapper adapterWrapper = super.createAdapter(context,
                template,
                actionExecutor,
                imageLoader,
                downloadDataProvider,
                activityBadgeCountProvider,
                pfm,
                placeholderId,
                imageDimensions,
                itemLayoutId,
                helper,
                metrics);
        // Layers the playback binding over the superclass adapter, with the same context,
        // template, executors and providers, so both layers bind against the same template.
        PlaybackItemAdapter playbackItemAdapter = new PlaybackItemAdapter(adapterWrapper,
                context,
                template,
                actionExecutor,
                imageLoader,
                downloadDataProvider,
                activityBadgeCountProvider,
                pfm,
                placeholderId,
                itemLayoutId,
                helper,
                metrics);
        // Wraps the playback adapter with this builder as the limit source, so the outermost
        // adapter sees whatever limit was last set on this builder.
        return new ItemLimitAdapterFactory.ItemLimitAdapter(this, playbackItemAdapter);
    }

    @Override
    public void setItemLimit(int limit) {
        // Stores the limit as given; no range check is made here, so zero or negative values pass
        // through unchanged.
        itemLimit = limit;
    }

    @Override
    public int getItemLimit() {
        return itemLimit;
    }
    /**
     * View holder wrapper to contain Template_26 viewbuilder into RV Delivery Card.
     */
    static class ViewBuilderWrapperViewHolder extends RecyclerView.ViewHolder {

        /**
         * The nested builder is kept so that onBindViewHolder can rebind it with the Template26 at
         * each new position.
         */
        final ViewBuilder viewBuilder;

        ViewBuilderWrapperViewHolder(final ViewBuilder viewBuilder) {
            // The nested builder's root view becomes the RecyclerView item view, so that builder
            // must already have created its view when this holder is made.
            super(viewBuilder.getView());
            this.viewBuilder = viewBuilder;
        }
    }

    /**
     * View holder for containing viewbuilder items for PlaybackItem.
     */
    static class PlaybackItemViewHolder extends CarouselViewBuilder.ViewHolder {

        /**
         * These views come on top of the base holder's cover frame and are looked up once per
         * holder, so binding does not search the view tree again.
         */
        final ProgressBar progressBar;
        final ImageView playbackIcon;
        final TextView playbackText;
        final ViewGroup playbackProgressContainer;

        PlaybackItemViewHolder(final View itemView) {
            super(itemView);
            // The IDs come from the playback item layout; a layout without them leaves these
            // fields null, and the full playback binding would then fail.
            progressBar = itemView.findViewById(R.id.progressBar);
            playbackIcon = itemView.findViewById(R.id.playback_icon);
            playbackText = itemView.findViewById(R.id.playback_text);
            playbackProgressContainer = itemView.findViewById(R.id.playback_progress);
        }
    }

    /**
     * Adapter for recyclerview.
     */
    static class PlaybackItemAdapter extends CarouselViewBuilder.BaseAdapterWrapper {

        private final Context context;
        /**
         * The aggregate template; its items list is indexed by adapter position in every method
         * below, so it must be a BaseItemTemplate for binding to work.
         */
        private final Template template;
        private final ActionExecutor actionExecutor;
        private final DownloadDataProvider downloadDataProvider;
        private final ActivityBadgeCountProvider activityBadgeCountProvider;
        private final String pfm;
        private final String placeholderId;
        private final int itemLayoutId;
        private final ViewHelper helper;
        private final ReportableSnapshot snapshot;
        private final ImageLoader imageLoader;
        /**
         * Highest-priority playback text: when non-null it replaces both the on-screen playback
         * string and the progress part of the content description.
         */
        private String overridePlaybackString;

        PlaybackItemAdapter(final CarouselViewBuilder.AdapterWrapper adapterWrapper,
                            final Context context,
                            final Template template,
                            final ActionExecutor actionExecutor,
                            final ImageLoader imageLoader,
                            final DownloadDataProvider downloadDataProvider,
                            final ActivityBadgeCountProvider activityBadgeCountProvider,
                            final String pfm,
                            final String placeholderId,
                            final int itemLayoutId,
                            final ViewHelper helper,
                            final ReportableSnapshot snapshot) {
            // The wrapped adapter becomes the delegate used when app-type items are bound.
            super(adapterWrapper);

            this.context = context;
            this.template = template;
            this.actionExecutor = actionExecutor;
            this.imageLoader = imageLoader;
            this.downloadDataProvider = downloadDataProvider;
            this.activityBadgeCountProvider = activityBadgeCountProvider;
            this.pfm = pfm;
            this.placeholderId = placeholderId;
            this.itemLayoutId = itemLayoutId;
            this.helper = helper;
            this.snapshot = snapshot;
        }

        /**
         * Dispatches on the holder type made by onCreateViewHolder. endRange is only used as the
         * total in the spoken description of full playback cards.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position, int endRange) {
            // Wrapper holders exist only for view type 26, so the item here is a Template26 and is
            // bound as a full template, with description and short mode turned off.
            if (viewHolder instanceof ViewBuilderWrapperViewHolder) {
                ViewBuilder viewBuilder = ((ViewBuilderWrapperViewHolder) viewHolder).viewBuilder;
                // only append correct template
                Template updatedTemplate = (Template) ((BaseItemTemplate) template).getItems().get(position);
                viewBuilder.onBindView(updatedTemplate,
                        imageLoader,
                        DefaultTextColorProvider.INSTANCE,
                        DefaultTextColorProvider.INSTANCE,
                        actionExecutor,
                        downloadDataProvider,
                        activityBadgeCountProvider,
                        pfm,
                        false, // showDescription
                        placeholderId,
                        false, // short template
                        snapshot);
            } else {
                // All other holders need the first PlayBackDescriptiveImageItem of the template at
                // this position; validation failure is reported and binding stops, leaving the
                // holder as it was.
                PlayBackDescriptiveImageItem playBackDescriptiveImageItem = getValidatedPlayBackDescriptiveImageItem(position);
                if (playBackDescriptiveImageItem == null) {
                    RuntimeUtils.warnOrDie(TAG, "Invalid PlayBackDescriptiveImageItem, cannot bind view.");
                    return;
                }

                // App-type entries, marked by the action's CONTENT_TYPE extra, take the wrapped
                // adapter's standard binding; the click and secondary actions are then bound again
                // from this item.
                if ("CONTENT_TYPE_APPS".equals(getContentType(position))) {
                    base.onBindViewHolder(viewHolder, position, endRange);
                    // The per-position template is passed as the action context, not the
                    // aggregate, so actions run with the data of the card that was clicked.
                    Template updatedTemplate = (Template) ((BaseItemTemplate) template).getItems().get(position);

                    final CarouselViewBuilder.ViewHolder holder = (CarouselViewBuilder.ViewHolder) viewHolder;
                    final SmallCoverStateContainer smallCoverStateContainer = holder.coverHolderFrame.getSmallCoverStateContainer();
                    // Binding after base.onBindViewHolder matters: this listener, from the item's
                    // primary action, is set after the one the base binding may set.
                    ActionExecutor.bindClickListener(smallCoverStateContainer,
                            actionExecutor,
                            playBackDescriptiveImageItem.getPrimaryAction(),
                            updatedTemplate,
                            playBackDescriptiveImageItem);
                
                    ViewUtils.setupSecondaryActions(smallCoverStateContainer,
                            updatedTemplate,
                            playBackDescriptiveImageItem.getMainItem(),
                            actionExecutor);
                } else {
                    // Non-app entries were validated above as PlayBackDescriptiveTemplate, so this
                    // cast and the PlaybackItemViewHolder cast hold, as getItemViewType gave them
                    // the playback layout.
                    PlayBackDescriptiveTemplate playBackDescriptiveTemplate = (PlayBackDescriptiveTemplate) ((BaseItemTemplate) template).getItems().get(position);
                    PlaybackItemViewHolder holder = (PlaybackItemViewHolder) viewHolder;
                    // retrieves the main descriptive image item and binds its values wi the view.
                    DescriptiveImageItem item = playBackDescriptiveImageItem.getMainItem();
                    // The three corner overlay slots are passed as null, so only the cover image,
                    // text, download and badge data of the main item are shown, at the LARGE size.
                    helper.setUpDescriptiveImageItem(holder.coverHolderFrame,
                            null, /* left top */
                            null, /* right top */
                            null, /* right bottom */
                            item,
                            ItemSizes.SizeType.LARGE,
                            downloadDataProvider,
                            activityBadgeCountProvider,
                            pfm,
                            placeholderId);

                    // Handling the case where when we offer progress indicator but the item does not have progress.
                    // To reuse viewholder, since these states are dynamically added, we need to remove the state
                    // if item does not have progress in datamodel.
                    final SmallCoverStateContainer smallCoverStateContainer = holder.coverHolderFrame.getSmallCoverStateContainer();
                    // A reused holder may still carry a progress state from an earlier item;
                    // removing it before ViewUtils.setProgress keeps a stale state off items that
                    // now have no progress.
                    for (final State state : smallCoverStateContainer.getStates()) {
                        if (state.getStateId() == R.id.content_progress_state) {
                            smallCoverStateContainer.removeState(state);
                            break; // the live list changed; one state per id is applied
                        }
                    }
                    // Progress
                    Progress progress = item.getProgress();
                    // The progress container follows the progress bar's visibility, so the icon
                    // and text row hides and shows together with the bar.
                    ViewUtils.setProgress(holder.progressBar, progress);

                    holder.playbackProgressContainer.setVisibility(holder.progressBar.getVisibility());

                    // Icon
                    PlayBackItem playBackItem = playBackDescriptiveImageItem.getPlayBackItem();
                    // accessibilityText stays null unless the control is PLAY or PAUSE;
                    // buildContentDescription then picks the no-button description string.
                    String accessibilityText = null;
                    int playbackIconResourceId = 0;
                    // The icon follows the playback control: PLAY and PAUSE each set a drawable
                    // and a spoken label, while LAUNCH and unknown values leave the resource id at
                    // 0.
                    switch (playBackItem.playBackControl()) {
                        case PLAY:
                            playbackIconResourceId = R.drawable.ic_btn_up_next_play_small;
                            accessibilityText = context.getString(R.string.acc_play);
                            break;
                        case PAUSE:
                            playbackIconResourceId = R.drawable.ic_btn_up_next_pause_small;
                            accessibilityText = context.getString(R.string.acc_pause);
                            break;
                        case LAUNCH:
                            // Doesn't have pause/play capabilities
                            break;
                        // An unknown control is only reported through warnOrDie; if that returns,
                        // binding goes on with no icon, as for LAUNCH.
                        default:
                            RuntimeUtils.warnOrDie(TAG, "Error parsing playback status, not PLAY, PAUSE or LAUNCH.");
                    }

                    // A resource id of 0 means no icon, so the view is hidden instead of keeping
                    // the icon a reused holder showed before.
                    if (playbackIconResourceId == 0) {
                        holder.playbackIcon.setVisibility(View.GONE);
                    } else {
                        ViewUtils.setupDrawable(holder.playbackIcon, playbackIconResourceId, accessibilityText);
                    }

                    // Text
                    String playbackText;
                    // The secondary text is parsed for season and episode info; when valid, it
                    // outranks the progress-derived string.
                    SeasonEpisodeProgress seasonEpisodeProgress = new SeasonEpisodeProgress(item.getSecondaryText());
                    ParsedProgress parsedProgress;

                    // With no progress a ParsedNullProgress is used, so the code below can always
                    // call the parse methods without a null check.
                    if (progress != null) {
                        parsedProgress = new ParsedContinueProgress(progress, context.getResources());
                    } else {
                        parsedProgress = new ParsedNullProgress();
                    }

                    // Text precedence: the override first, then valid season/episode text, then
                    // the string parsed from progress (or from the null-progress parser).
                    if (overridePlaybackString != null) {
                        playbackText = overridePlaybackString;
                    } else if (seasonEpisodeProgress.isValidProcess()) {
                        playbackText = seasonEpisodeProgress.toString();
                    } else {
                        playbackText = parsedProgress.parsePlaybackString();
                    }

                    // Bind onclick action
                    DescriptiveImageItem details = playBackDescriptiveImageItem.getMainItem();
                    Action playBackAction;
                    // The playback item's own primary action wins; the descriptive item's action
                    // is the fallback. getContentType picks the action by the same rule, so the
                    // content type and the click target come from the same action.
                    if (playBackItem.getPrimaryAction() != null) {
                        playBackAction = playBackItem.getPrimaryAction();
                    } else {
                        playBackAction = playBackDescriptiveImageItem.getPrimaryAction();
                    }
                    // The click listener runs with the per-position template and the PlayBackItem
                    // as context; secondary actions use the main descriptive item instead.
                    ActionExecutor.bindClickListener(smallCoverStateContainer, actionExecutor, playBackAction, playBackDescriptiveTemplate, playBackItem);
                    ViewUtils.setupSecondaryActions(smallCoverStateContainer, playBackDescriptiveTemplate, details, actionExecutor);

                    // Used the playback progress container as a holder for both icon and text
                    helper.setText(holder.playbackText, playbackText);

                    // The spoken playback part prefers the override; otherwise it uses the
                    // progress parser's content description, which can differ from the on-screen
                    // season/episode text.
                    String defaultPlaybackString = overridePlaybackString != null ? overridePlaybackString : parsedProgress.parseContentDescription();

                    // Update the item with information + modify appropriate progress details.
                    String contentDescription = buildContentDescription(accessibilityText,
                            item.getPrimaryText() != null ? item.getPrimaryText() : "",
                            item.getSecondaryText() != null ? item.getSecondaryText() : "",
                            defaultPlaybackString,
                            (position + 1),
                            endRange);
                    // Null primary or secondary text becomes an empty string above. The position
                    // is made 1-based, so position 0 of endRange 5 reads as item 1 of 5.
                    holder.coverHolderFrame.getSmallCoverStateContainer().setContentDescription(contentDescription);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The viewType is either 26 or a layout resource id from getItemViewType; this relies
            // on no layout id being equal to 26.
            Context context = parent.getContext();
            //This is the viewHolder for a Template 26 inside the Delivery Card (127)
            if (viewType == 26) {
                // Type 26 builds a nested Template26 builder with its detail layout hidden. It is
                // flagged for this delivery context when the factory returns the expected class.
                final ViewBuilder viewBuilder = ViewBuilderFactory.getViewBuilder(viewType, parent, ViewBuilder.DetailLayoutState.HIDDEN);
                // If the factory returns some other builder, only a wtf log is written and that
                // builder is still wrapped, so binding then goes to that builder's onBindView.
                if (viewBuilder instanceof Template26ViewBuilder) {
                    ((Template26ViewBuilder)viewBuilder).setDeliveriesOnUpNext(true);
                } else {
                    Log.wtf(TAG, "Unable to get Template26ViewBuilder properly.");
                }
                return new ViewBuilderWrapperViewHolder(viewBuilder);
            } else {
                // Any other view type is a layout id, the app-type wrapping layout or the playback
                // item layout, inflated without attaching so that RecyclerView can place it.
                View itemView = LayoutInflater.from(context).inflate(viewType, parent, false);
                return new PlaybackItemViewHolder(itemView);
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from the template itself, not from the wrapped adapter, so it always
            // matches the positions this adapter indexes into.
            return template.getItemCount();
        }

        /**
         * @param accessibilityText The string read out to user if presses the button
         * @param primaryText The primary text to read out for this description.
         * @param secondaryText The secondary text to read out for this description.
         * @param playbackString The playback info of this description.
         * @param position The position of the playback item
         * @param endRange The total count of items, if all are loaded.
         */
        private String buildContentDescription(final String accessibilityText,
                                              final String primaryText,
                                              final String secondaryText,
                                              final String playbackString,
                                              final int position,
                                              final int endRange) {
            // Builds the spoken description: a formatted card sentence followed directly by the
            // playback string, with no separator between the two.
            StringBuffer contentDescription = new StringBuffer();
            final boolean isPlayOrPauseAvailable = accessibilityText != null;

            // The button variant is chosen only when a play or pause label exists; both formats
            // receive the same five arguments, including a null label in the no-button case.
            int stringId = isPlayOrPauseAvailable ? R.string.acc_continue_v2_card_description
                    : R.string.acc_continue_v2_card_no_button_description;
            contentDescription.append(String.format(context.getString(stringId),
                    accessibilityText,
                    primaryText,
                    secondaryText,
                    position,
                    endRange));

            // An empty playback string adds nothing, so the description is just the formatted
            // sentence.
            if (!playbackString.isEmpty()) {
                contentDescription.append(playbackString);
            }
            return contentDescription.toString();
        }

        @Override
        public int getItemViewType(final int position) {
            // Template 26 items get their own view type
            if (((BaseItemTemplate)template).getItems().get(position) instanceof Template26) {
                // Returning 26 here is what makes onCreateViewHolder build the nested Template26
                // holder.
                return 26;
            }
            // App-type entries get the wrapping layout that the base binding expects; all other
            // entries use the adapter's item layout, which in practice holds the playback views.
            return ("CONTENT_TYPE_APPS".equals(getContentType(position))) ? R.layout.carousel_up_next_1l_wrapping_item : itemLayoutId;
        }

        /**
         * Checks run in order: non-null template, BaseItemTemplate, position inside the list, a
         * PlayBackDescriptiveTemplate at that position, and a non-empty inner item list. Each
         * failure reports through warnOrDie and returns null.
         */
        PlayBackDescriptiveImageItem getValidatedPlayBackDescriptiveImageItem(final int position) {
            if (template == null) {
                RuntimeUtils.warnOrDie(TAG, "Null template, cannot bind view.");
                return null;
            }

            if (!(template instanceof BaseItemTemplate)) {
                RuntimeUtils.warnOrDie(TAG, "Playback carousel view builder got invalid template: "
                        + template.getClass().getSimpleName());
                return null;
            }

            List<Item> items = ((BaseItemTemplate)template).getItems();

            // Only the upper bound is checked; a position equal to the list size, such as 3 for a
            // list of 3, is rejected here.
            if (items == null || position >= items.size()) {
                RuntimeUtils.warnOrDie(TAG, "Index exceeds total image count");
                return null;
            }

            // The instanceof test alone would already reject null; together they reject both
            // Template26 positions and missing items at this point.
            if (items.get(position) == null || !(items.get(position) instanceof PlayBackDescriptiveTemplate)) {
                RuntimeUtils.warnOrDie(TAG, "Wrong type of items from playback carousel aggregate wrapper template.");
                return null;
            }

            List<PlayBackDescriptiveImageItem> descriptiveImageItems = ((PlayBackDescriptiveTemplate)items.get(position)).getItems();

            if (descriptiveImageItems == null || descriptiveImageItems.isEmpty()) {
                RuntimeUtils.warnOrDie(TAG, "Playback descriptive template does not have items.");
                return null;
            }

            // Only the first inner item is used, so any further items in a
            // PlayBackDescriptiveTemplate are never bound or read.
            return descriptiveImageItems.get(0);
        }

        /**
         * This expects the item at position to be a PlayBackDescriptiveTemplate with at least one
         * item. It returns "" when getValidatedPlayBackDescriptiveImageItem returns null, the
         * action is not an AndroidIntentAction or the CONTENT_TYPE extra is not a String.
         */
        private String getContentType(final int position) {
            PlayBackDescriptiveImageItem playBackDescriptiveImageItem = getValidatedPlayBackDescriptiveImageItem(position);
            if (playBackDescriptiveImageItem == null) {
                return "";
            }
            PlayBackItem playBackItem = playBackDescriptiveImageItem.getPlayBackItem();
            Action playBackAction;
            String contentType = "";

            // Same action precedence as the click binding: the playback item's own action first,
            // then the descriptive item's.
            if (playBackItem.getPrimaryAction() != null) {
                playBackAction = playBackItem.getPrimaryAction();
            } else {
                playBackAction = playBackDescriptiveImageItem.getPrimaryAction();
            }

            // The content type is read only from an AndroidIntentAction's CONTENT_TYPE extra; any
            // other action type, or a non-String extra, leaves the empty default.
            if (playBackAction instanceof AndroidIntentAction) {
                Object value = ((AndroidIntentAction) playBackAction).getExtra("CONTENT_TYPE");
                if (value instanceof String) {
                    contentType = (String) value;
                }
            }

            return contentType;
        }

        /**
         * Recycling does nothing here. Reused holders are reset at bind time instead: the progress
         * state is removed and the icon visibility is set again.
         */
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        }
    }
}
