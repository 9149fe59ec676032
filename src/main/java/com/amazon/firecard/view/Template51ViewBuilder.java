/*
 * Builds and binds a card for one playback item: a large cover with three header texts, an
 * optional network logo, and a playback area with a progress bar, a status text and a play, pause
 * or launch icon. The constructor either inflates a theme-selected layout or reuses the parent,
 * and looks up each sub-view once; views a layout lacks stay null, and most of them are
 * null-checked at bind time. onBindView uses only the first item of a PlayBackDescriptiveTemplate
 * and binds, in order, the logo, the cover and header through setUpItem, the progress and playback
 * area, and the card-wide click action. Each click target uses its own element's action when it
 * has one and falls back to the item's primary action otherwise. The chosen icon drawable is kept
 * in a field between binds.
 */
package com.amazon.firecard.view;

import amazon.fluid.widget.SmallCoverStateContainer;
import amazon.fluid.widget.State;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.PlayBackDescriptiveImageItem;
import com.amazon.firecard.template.PlayBackDescriptiveTemplate;
import com.amazon.firecard.template.PlayBackItem;
import com.amazon.firecard.template.Progress;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.progress.ParsedContinueProgress;
import com.amazon.firecard.view.progress.ParsedNullProgress;
import com.amazon.firecard.view.progress.ParsedProgress;
import com.amazon.firecard.view.progress.SeasonEpisodeProgress;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.FormatUtils;
import com.amazon.firecard.view.utils.ThemeUtils;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.utils.ViewUtils;

import java.util.List;

final class Template51ViewBuilder extends ViewBuilder {

    /**
     *  Tag for logging
     */
    private static final String TAG = FireLog.getTag(Template51ViewBuilder.class);

    /**
     *  TextViews for header
     */
    private final TextView[] headerTexts = new TextView[3];

    /**
     *  ResourceIds of text_51_title, text_51_byline, text_51_description
     */
    private final int[] headerResourceIds = {R.id.text_51_title, R.id.text_51_byline, R.id.text_51_description};

    /**
     * TextViews for play back part. primary text, secondary text, tertiary text
     */
    private final TextView[] playBackTextViews = new TextView[3];

    /**
     *  ResourceIds of playback_primary, playback_secondary, playback_tertiary
     */
    private final int[] playbackResourceIds = {R.id.playback_primary, R.id.playback_secondary, R.id.playback_tertiary};

    /**
     * ViewHelper to encapsulate default bindings defined in the template class
     */
    private final ViewHelper helper;

    /**
     * The cover holder for the main image of this template
     */
    private final CoverHolderFrame coverHolder;

    /**
     * The image view of network logo
     */
    private final ImageView networkLogoView;

    /**
     * The play and pause button of this view
     */
    private final ImageButton playBackIconView;

    /**
     * The play and pause button of this view with pablo specs
     */
    private final ImageView playBackIconPabloView;

    /**
     * The progress bar of this template
     */
    private final ProgressBar progressBar;

    /**
     * The top divider of this view, which may be null in the custom-rendering case
     */
    private final View topDivider;

    /**
     * The playback progress view, shown together with the progress bar
     */
    private final View playbackProgressView;

    /**
     * The root of the view for this builder
     */
    private final View root;

    /**
     * The description of this view
     */
    private final String viewDescription;

    /**
     * Playback drawable resources
     */
    private int playBackDrawableRes;

    /**
     * Provides view override for template type 51
     *
     * @param parent parent view
     */
    public Template51ViewBuilder(final ViewGroup parent) {
        // Defaults to inflating the themed layout.
        this(parent, true);
    }

    public Template51ViewBuilder(final ViewGroup parent, final boolean inflateRootView) {
        helper = new ViewHelper(TAG);

        Context context = parent.getContext();

        View userView = parent;

        // The layout comes from the template51Layout theme attribute, with template_51_magazine
        // passed as the default.
        if (inflateRootView) {
            // Initialize the rootView by inflating
            LayoutInflater inflater = LayoutInflater.from(context);
            userView = inflater.inflate(ThemeUtils.getLayout(parent.getContext(),
                            R.attr.template51Layout, R.layout.template_51_magazine),
                    parent, false);
        }

        // From here on both paths use root; findViewById returns null for any id the layout lacks,
        // which is why the logo, icons, progress bar and progress view are checked before use at
        // bind time.
        root = userView;
        coverHolder = root.findViewById(R.id.image_51);

        // Initialize TextViews by finding the views from xml
        for (int i = 0; i < headerResourceIds.length; i++) {
            headerTexts[i] = root.findViewById(headerResourceIds[i]);
        }

        // Initialize TextViews by finding the views from xml
        for (int i = 0; i < playbackResourceIds.length; i++) {
            // Index order matches playbackResourceIds, so playBackTextViews[0] is the primary
            // playback text that setUpProgressAndPlayBack fills.
            playBackTextViews[i] = root.findViewById(playbackResourceIds[i]);
        }

        // Initialise image items
        playBackIconView = root.findViewById(R.id.playback_icon);
        playBackIconPabloView = root.findViewById(R.id.playback_icon_pablo);
        networkLogoView = root.findViewById(R.id.image_51_network_logo);
        progressBar = root.findViewById(R.id.progressBar);
        topDivider = root.findViewById(R.id.top_divider);
        playbackProgressView = root.findViewById(R.id.playback_progress);
        // Resolved once here and reused by setAccPositionInfo and getViewDescription.
        viewDescription = context.getString(R.string.acc_continue_card);

        new FormatUtils();
    }

    @Override
    public View getView() {
        return root;
    }

    /**
     * Setting up the viewbuilder
     *
     * @param template                  The template to bind to the View
     * @param imageLoader               The ImageLoader used for loading the item images
     * @param textColorProvider         TextColorProvider which manages text colors of the view
     * @param subTextColorProvider      TextColorProvider which manages subtext colors of the view
     * @param actionExecutor            The ActionExecutor used for executing actions
     * @param downloadDataProvider      The downloadDataProvider used for fetching download data
     * @param activityBadgeCountProvider The ActivityBadgeCountProvider used for fetching activity badge counts
     * @param titleId                   Title ID
     * @param isVisible                 If the card is visible
     * @param sessionId                 Session ID
     * @param isAccessibilityEnabled    If the accessibility is enabled.
     * @param reportableSnapshot        Snapshot used for metrics
     */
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
        // A null template is reported via warnOrDie and the card keeps its previous content.
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        // Throws ClassCastException for other template types; only the first item is used below,
        // and an empty item list makes get(0) throw IndexOutOfBoundsException.
        PlayBackDescriptiveTemplate playBackDescriptiveTemplate = (PlayBackDescriptiveTemplate) template;

        // Unlike the grid builders, no sub-text color provider is set here, and the accessibility
        // item count is passed as 0.
        helper.withTemplate(playBackDescriptiveTemplate)
                .withImageLoader(imageLoader)
                .withTextColorProvider(textColorProvider)
                .withActionExecutor(actionExecutor)
                .withAccessibilityInfo(0, isAccessibilityEnabled)
                .withSnapshot(reportableSnapshot)
                .prepare();

        helper.setUpTopDivider(topDivider);

        final PlayBackDescriptiveImageItem playBackDescriptiveImageItem =
                playBackDescriptiveTemplate.getItems().get(0);

        // The logo is optional in the layout; when present, its click uses the logo's own primary
        // action, falling back to the item's, and its focusability follows whether a click
        // listener ended up attached.
        if (networkLogoView != null) {
            ImageItem networkLogo = playBackDescriptiveImageItem.getNetworkLogo();
            helper.setUpThumbnailImage(networkLogoView, networkLogo, ItemSizes.SizeType.SMALL, sessionId);
            ActionExecutor.bindClickListener(networkLogoView,
                    actionExecutor,
                    getPrimaryAction(networkLogo, playBackDescriptiveImageItem.getPrimaryAction()),
                    playBackDescriptiveTemplate,
                    networkLogo);
            networkLogoView.setFocusable(networkLogoView.hasOnClickListeners());
        }

        // Bind the play main content
        setUpItem(0, playBackDescriptiveImageItem.getMainItem(), downloadDataProvider, activityBadgeCountProvider, titleId, sessionId,
                reportableSnapshot);

        // Bind the progress + playback right side content
        setUpProgressAndPlayBack(actionExecutor,
                playBackDescriptiveImageItem.getPrimaryAction(),
                playBackDescriptiveTemplate,
                playBackDescriptiveImageItem);

        // Sets the card-wide action on root from the item's primary action, regardless of the logo
        // or playback actions chosen above.
        helper.setUpTemplateAction(root, playBackDescriptiveImageItem.getPrimaryAction());
    }

    /**
     * Resets the playback area. Only when the playback item carries playback info does it then
     * show progress, bind the cover's state container and the icon to the playback action, fill
     * the first playback text and set the cover's spoken description. getPlayBackItem must return
     * non-null, or the info lookup throws NullPointerException.
     */
    private void setUpProgressAndPlayBack(final ActionExecutor actionExecutor,
                                          final Action primaryAction,
                                          final Template template,
                                          final PlayBackDescriptiveImageItem playBackDescriptiveImageItem) {
        Context context = root.getContext();

        // reset state
        ViewGroup smallCoverStateContainer = coverHolder.getSmallCoverStateContainer();

        // Visibility is reset first so that a recycled view does not keep the icon, progress or
        // texts of an earlier bind when this item has no playback info.
        helper.setViewsVisible(true, root);
        helper.setViewsVisible(false, playBackIconView);
        helper.setViewsVisible(false, progressBar);
        helper.setViewsVisible(false, playbackProgressView);

        for (TextView textView : playBackTextViews) {
            helper.setViewsVisible(false, textView);
        }

        // Check for presence of play back info
        List<String> playBackInfosList = playBackDescriptiveImageItem.getPlayBackItem().getPlayBackInfo();
        // With no playback info the area stays hidden, and neither the cover's click listener nor
        // its content description is updated.
        if (playBackInfosList == null || playBackInfosList.isEmpty()) {
            return;
        }

        // Builds progress bar
        Progress progress = playBackDescriptiveImageItem.getMainItem().getProgress();
        ViewUtils.setProgress(progressBar, progress);
        if (playbackProgressView != null && progressBar != null) {
            // The progress view copies whatever visibility setProgress gave the bar, so the two
            // appear and disappear together.
            playbackProgressView.setVisibility(progressBar.getVisibility());
        }

        // Builds play-back info
        PlayBackItem playBackItem = playBackDescriptiveImageItem.getPlayBackItem();
        // Tapping the cover runs the playback item's own action, or the item's primary action if
        // it has none.
        ActionExecutor.bindClickListener(smallCoverStateContainer,
                actionExecutor,
                getPrimaryAction(playBackItem, primaryAction),
                template,
                playBackItem);
        setUpPlaybackIcon(actionExecutor, primaryAction, template, playBackItem);

        // Display the playback content per the generated content text
        DescriptiveImageItem mainItem = playBackDescriptiveImageItem.getMainItem();
        SeasonEpisodeProgress episodeParser = new SeasonEpisodeProgress(mainItem.getSecondaryText());
        ParsedProgress parsedProgress = progress != null ? new ParsedContinueProgress(progress, context.getResources()) : new ParsedNullProgress();
        // A secondary text that parses as season and episode wins; otherwise the text comes from
        // the progress, or from the null-progress parser when the main item has no progress.
        String textString = episodeParser.isValidProcess() ? episodeParser.toString() : parsedProgress.parsePlaybackString();
        // Only the first of the three playback text views is filled; the other two stay hidden
        // from the reset above.
        helper.setText(playBackTextViews[0], textString);

        // Determines accessibility phrase
        String accessibilityPhrase = parsedProgress.parseContentDescription();
        // Null texts become empty strings, since String.format would otherwise insert the word
        // null into the description.
        String title = mainItem.getPrimaryText() != null ? mainItem.getPrimaryText() : "";
        String description = mainItem.getSecondaryText() != null ? mainItem.getSecondaryText() : "";
        smallCoverStateContainer.setContentDescription(buildContentDescription(title, description, accessibilityPhrase));
    }

    /**
     * Configures whichever icon view the layout has, preferring the ImageButton: it gets a
     * drawable, a spoken label and a click listener, while the alternative ImageView only gets a
     * drawable.
     */
    private void setUpPlaybackIcon(final ActionExecutor actionExecutor,
                                   final Action primaryAction,
                                   final Template template,
                                   final PlayBackItem playBackItem) {
        Context context = root.getContext();

        if (playBackIconView != null) {
            String accessibilityPhrase = null;

            // A control other than PLAY, PAUSE or LAUNCH leaves playBackDrawableRes at its value
            // from the previous bind (0 before any bind) and leaves the label null.
            switch (playBackItem.playBackControl()) {
                case PLAY:
                    playBackDrawableRes = R.drawable.btn_play_64dp;
                    accessibilityPhrase = context.getString(R.string.acc_play);
                    break;
                case PAUSE:
                    playBackDrawableRes = R.drawable.btn_pause_64dp;
                    accessibilityPhrase = context.getString(R.string.acc_pause);
                    break;
                case LAUNCH:
                    playBackDrawableRes = R.drawable.btn_link_64dp;
                    accessibilityPhrase = context.getString(R.string.acc_launch);
                    break;
                default:
                    break;
            }

            ViewUtils.setupDrawable(playBackIconView, playBackDrawableRes, accessibilityPhrase);

            ActionExecutor.bindClickListener(playBackIconView, actionExecutor,
                    getPrimaryAction(playBackItem, primaryAction), template, playBackItem);
            // Focusable only when a click listener was actually attached.
            playBackIconView.setFocusable(playBackIconView.hasOnClickListeners());
        } else if (playBackIconPabloView != null) {
            // Same control mapping as above but with the alternative drawable set; no label or
            // listener is applied to this view.
            switch (playBackItem.playBackControl()) {
                case PLAY:
                    playBackDrawableRes = R.drawable.ic_btn_up_next_play;
                    break;
                case PAUSE:
                    playBackDrawableRes = R.drawable.ic_btn_up_next_pause;
                    break;
                case LAUNCH:
                    playBackDrawableRes = R.drawable.ic_btn_up_next_external_link;
                    break;
                default:
                    break;
            }

            playBackIconPabloView.setImageResource(playBackDrawableRes);
        }
    }

    /**
     * Formats title and description into up_next_recent_content_description, then appends the
     * progress phrase directly, with no separator, when it is non-empty; an empty or null phrase
     * leaves just the formatted part.
     */
    private String buildContentDescription(final String title, final String description, final String accessibilityPhrase) {
        Context context = root.getContext();
        StringBuilder text = new StringBuilder();
        text.append(String.format(context.getString(R.string.up_next_recent_content_description), title, description));
        if (!TextUtils.isEmpty(accessibilityPhrase)) {
            text.append(accessibilityPhrase);
        }
        return text.toString();
    }

    /**
     * Returns the item's own primary action, or backup when the item is null or has none; backup
     * may itself be null.
     */
    private Action getPrimaryAction(final Item item, final Action backup) {
        Action itemAction = (item == null) ? null : item.getPrimaryAction();

        return itemAction != null ? itemAction : backup;
    }

    @Override
    protected void setUpItem(final int i,
                             final ImageItem imageItem,
                             final DownloadDataProvider downloadProvider,
                             final ActivityBadgeCountProvider activityBadgeCountProvider,
                             final String titleId,
                             final String sessionId,
                             final ReportableSnapshot reportableSnapshot) {
        // i is unused because the card has a single cover; imageItem must be a
        // DescriptiveImageItem or the cast throws ClassCastException, and it is drawn at LARGE
        // size into the cover and the three header texts.
        helper.setUpDescriptiveImageItem(coverHolder,
                headerTexts[0],
                headerTexts[1],
                headerTexts[2],
                (DescriptiveImageItem) imageItem,
                ItemSizes.SizeType.LARGE,
                downloadProvider,
                activityBadgeCountProvider,
                titleId,
                sessionId);
        // Removes the content progress state if any
        SmallCoverStateContainer smallCoverStateContainer = coverHolder.getSmallCoverStateContainer();
        // After the helper binds the cover, any state with id content_progress_state is removed
        // from its state container, so the cover carries no progress state of its own.
        List<State> oldStates = smallCoverStateContainer.getStates();
        for (int j = 0; j < oldStates.size(); j++) {
            State state = oldStates.get(j);
            if (state.getStateId() == R.id.content_progress_state) {
                smallCoverStateContainer.removeState(state);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View setAccPositionInfo(final int position, final int total) {
        // Combines the card description with a position and a total, such as position 2 of 5,
        // through the acc_shoveler_card_index format; root is returned as the view that carries
        // the announcement.
        String contentDescription = String.format(root.getContext().getString(R.string.acc_shoveler_card_index),
                viewDescription, position, total);
        root.setContentDescription(contentDescription);
        return root;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getViewDescription() {
        return viewDescription;
    }

    @Override
    protected void onViewRecycled() {
        // Delegates recycle cleanup to the helper's reset.
        helper.reset();
    }
}
