package com.amazon.firelauncher.metrics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.carousel.UpNextChildCarouselViewBuilder;
import com.amazon.firecard.view.images.extractor.ImageExtractor;
import com.amazon.firecard.view.images.extractor.ImageExtractorFactory;
import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.magazine.MagazineController;
import com.amazon.firelauncher.metrics.engagement.CardEngagementMetric;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.CardUtils;
import com.amazon.firelauncher.view.RecyclerViewsHolder;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;
import com.amazon.firemetrics.engagement.EngagementMetric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles impression on card in recyclerView by reporting metrics for the impressed card
 * on scrolled
 */
public class ImpressionMetricsHandler extends RecyclerView.OnScrollListener
        implements ViewPager.OnPageChangeListener, MagazineController.ForegroundStateChangeListener,
        RecyclerView.OnChildAttachStateChangeListener, UpNextChildCarouselViewBuilder.MetricHandler,
        DataSource.DataSourceListener<LauncherCard> {

    private static final String TAG = FireLog.getTag(ImpressionMetricsHandler.class);

    protected final Context context;

    protected final List<MagazineController.MagazinePageSpec> pageSpecs;

    protected final MetricReporter minervaMetricReporter;
    /**
     * One engagement metric per card id. Each attach or refresh replaces the previous entry, so
     * the position and content id reported are the latest ones.
     */
    protected final Map<String, CardEngagementMetric> minervaImpressionMetricMap = new HashMap<>();

    /**
     * Insertion order is kept, so clickstream impressions are reported in the order their cards
     * were first seen.
     */
    protected final Map<String, ExternalCardImpression> clickStreamImpressionMap = new LinkedHashMap<>();

    protected final ContentChannel channel;


    protected final DataSource<LauncherCard> dataSource;

    protected final RecyclerViewsHolder recyclerViews;

    protected final VisibleCardFinder visibleCardFinder;
    private final ImageExtractorFactory imageExtractorFactory;

    /**
     * Set only by startTracking on the page whose name matches the channel target id, and cleared
     * only by stopTracking. While false, the accepted position never advances and removed cards
     * are deleted without being reported.
     */
    protected boolean isTrackingImpressions;

    /**
     * Highest data-source position that met the visibility threshold in this tracking session. An
     * impression is reported only if its position is at or below this value. -1 reports nothing.
     * It is reset to -1 only by resetAllImpressions.
     */
    private int lastAcceptedCardPosition = -1;

    public interface VisibleCardFinder {

        /**
         * The default visibility threshold
         */
        float DEFAULT_VISIBILITY_THRESHOLD = 0.75f;

        /**
         * Finds the highest visible DataSource position, i.e. the card highest in the DataSource
         * hierarchy with sufficient ratio of the card visible. This is used to determine which
         * cards should count as an impression and be reported by the caller
         *
         * @param aRecyclerView The recyclerview to look for the visible position
         * @return The highest visible DataSource position, -1 for none visible
         */
        int findHighestVisibleDataSourcePosition(final RecyclerView aRecyclerView);

        /**
         * Returns whether the view meets the visibility threshold
         *
         * @param view A view to check
         * @return True if the view should count as an impression, false otherwise
         */
        boolean viewMeetsVisibilityThreshold(final View view);
    }

    /**
     * Creates a new ImpressionMetricsHandler to watch cards scrolled:
     *
     * @param context   The Context for any callbacks that need it. Will only keep the Application's
     * @param channel   The channel, used to pull the page navigator name
     * @param dataSource The dataSource managing the content we want to watch.
     * @param pageSpecs Any pageSpecs needed to perform conversions between the internal
     *                  MagazineView representation and external representation via a MagazinePageNavigator.
     * @param minervaMetricReporter The reporter for presenting metrics to minerva.
     * @param visibleCardFinder Used to determine which cards should identify as having been seen.
     */
    public ImpressionMetricsHandler(final Context context,
                                    final ContentChannel channel,
                                    final DataSource<LauncherCard> dataSource,
                                    final List<MagazineController.MagazinePageSpec> pageSpecs,
                                    final MetricReporter minervaMetricReporter,
                                    final ImpressionMetricsHandler.VisibleCardFinder visibleCardFinder) {
        this(context, channel, dataSource, pageSpecs, minervaMetricReporter, visibleCardFinder,
                ImageExtractorFactory.DEFAULT);
    }

    // Overload to inject an ImageExtractorFactory for tests.
    ImpressionMetricsHandler(final Context context,
                             final ContentChannel channel,
                             final DataSource<LauncherCard> dataSource,
                             final List<MagazineController.MagazinePageSpec> pageSpecs,
                             final MetricReporter minervaMetricReporter,
                             final ImpressionMetricsHandler.VisibleCardFinder visibleCardFinder,
                             final ImageExtractorFactory imageExtractorFactory) {
        this.channel = channel;
        // Keeps the application context rather than the caller's, so this handler does not hold on
        // to an Activity.
        this.context = context.getApplicationContext();
        this.dataSource = dataSource;
        this.minervaMetricReporter = minervaMetricReporter;
        this.pageSpecs = pageSpecs;
        this.visibleCardFinder = visibleCardFinder;
        this.imageExtractorFactory = imageExtractorFactory;

        recyclerViews = new RecyclerViewsHolder();
        // The data source keeps this listener until tearDown unregisters it.
        dataSource.registerListener(this);
    }

    /**
     * Stops watching recyclerView for cards scrolled
     * @param recyclerView The recycler view which is used to load cards.
     */
    @Override
    public void removeRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeOnChildAttachStateChangeListener(this);
        recyclerView.removeOnScrollListener(this);
        recyclerViews.remove(recyclerView);

        // The visible set may have changed. setLastAcceptedCardPosition never lowers the value, so
        // removing a view cannot shrink what is reportable.
        setLastAcceptedCardPosition();
    }

    @Override
    public void addRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnChildAttachStateChangeListener(this);
        recyclerView.addOnScrollListener(this);
        recyclerViews.add(recyclerView);

        setLastAcceptedCardPosition();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // required API but not used
    }

    /**
     * On page selected will be called from Page-down/up events etc., which starts
     * tracking impressions.
     * @param position The position of the page that is selected.
     */
    @Override
    public void onPageSelected(int position) {
        startTracking(position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // required API but not used
    }

    /**
     * Called when the app comes to the foreground, which starts tracking impressions
     *
     * @param selectedPagePosition The position of the selected page
     */
    @Override
    public void onForegrounded(int selectedPagePosition) {
        startTracking(selectedPagePosition);
    }

    @Override
    public void onBackgrounded() {
        stopTracking();
        // Order matters: stopTracking reports against the current accepted position before the
        // reset sets it to -1. Reversed, nothing below position 0 would be reported.
        resetAllImpressions();
    }

    /**
     * Start tracking the impression on cards scrolled, if the page is found to have a corresponding
     * channel otherwise skips the impression.
     * @param selectedPage the selected page index
     */

    protected void startTracking(final int selectedPage) {
        // Throws if selectedPage is outside pageSpecs. Selecting a non-matching page does not
        // clear isTrackingImpressions.
        if (channel.getTargetId().equals(pageSpecs.get(selectedPage).getName())) {
            isTrackingImpressions = true;
            // Records cards that are already visible, since no scroll event may follow.
            setLastAcceptedCardPosition();
        }
    }

    /**
     * Stop tracking the impression of cards scrolled and report the scrolled cards if tracking
     * impression was on.
     */

    private void stopTracking() {
        // Prevents a second report when stop is reached twice without a start in between.
        if (!isTrackingImpressions) {
            return;
        }

        isTrackingImpressions = false;
        reportImpressions();
    }

    /**
     * Reset all the cards scrolled
     */

    protected void resetAllImpressions() {
        // Clickstream entries stay in the map so a later attach updates them. The Minerva metrics
        // are left untouched here.
        for (ExternalCardImpression clickstreamImpression : clickStreamImpressionMap.values()) {
            clickstreamImpression.reset();
        }

        lastAcceptedCardPosition = -1;
    }

    /**
     * Called when a View has been attached to the window
     * Updates the last accepted card position and adds impression on the card being attached.
     *
     * @param view  The view attached to the window
     */
    @Override
    public void onChildViewAttachedToWindow(View view) {
        // Attach can happen before a card is visible enough. Its impression is still recorded but
        // is reported only once its position is within the accepted range.
        setLastAcceptedCardPosition();

        final int dataSourcePosition = recyclerViews.getChildAdapterPosition(view);
        // The adapter position is negative when the view has no bound position. It can also be
        // past the end if the data source shrank.
        if (dataSourcePosition >= 0 && dataSourcePosition < dataSource.getCount()) {
            final LauncherCard card = dataSource.getItem(dataSourcePosition);
            addImpression(card, dataSourcePosition);
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        // required API but not used
    }

    /**
     * Called when a card is removed, reports metrics for the card removed and clears that card
     * from the card scrolled map to avoid reporting duplicate metrics
     * @param oldItem The old card that is removed
     * @param position Index of the removed card
     */
    @Override
    public void onRemoved(DataSource<LauncherCard> dataSource, LauncherCard oldItem, int position) {
        final String cardId = CardImpressionFactory.idForCard(oldItem);
        reportAndDeleteRemovedCardImpression(cardId);
    }

    /**
     * Called when a card is updated, updates the impression for the updated card if needed.
     * @param newItem the updated card.
     * @param newIndex the index of the updated card.
     */

    @Override
    public void onUpdated(DataSource<LauncherCard> dataSource, LauncherCard oldItem, LauncherCard newItem,
                          int oldIndex, int newIndex) {
        updateImpressionIfNeeded(newItem, newIndex);
    }

    // a card is added, we should update impression if we are waiting for this card to come
    @Override
    public void onAdded(DataSource<LauncherCard> dataSource, LauncherCard item, int index) {
        updateImpressionIfNeeded(item, index);
    }

    /**
     * Called when dataSource is reloaded, reports metrics for the reloaded cards and clears
     * cards scrolled from card scrolled map
     * @param oldData The old card list that is loaded.
     * @param newData The newly loaded card list.
     */

    @Override
    public void onReloaded(DataSource<LauncherCard> dataSource, List<LauncherCard> oldData, List<LauncherCard> newData) {
        List<String> oldIds = new ArrayList<>();
        List<String> newIds = new ArrayList<>();
        if (oldData != null) {
            for (LauncherCard card : oldData) {
                oldIds.add(CardImpressionFactory.idForCard(card));
            }
        }
        if (newData != null) {
            for (LauncherCard card : newData) {
                newIds.add(CardImpressionFactory.idForCard(card));
            }
        }
        // Only ids absent from the new list are reported and deleted. Surviving ids keep their
        // impressions and are refreshed below at their new index.
        for (String id : oldIds) {
            if (!newIds.contains(id)) {
                reportAndDeleteRemovedCardImpression(id);
            }
        }
        updateImpressionIfNeeded(newData);
    }

    private void updateImpressionIfNeeded(List<LauncherCard> cards) {
        if (cards == null) return;
        for (int i = 0; i < cards.size(); i++) {
            updateImpressionIfNeeded(cards.get(i), i);
        }
    }

    // a card is updated or added at specific index, we should update impression if we are waiting
    // for this card to come and this card wasn't visible when being added to the list
    private void updateImpressionIfNeeded(final LauncherCard card, int index) {
        // Update impression if we were waiting for this card to come
        CardEngagementMetric metric = minervaImpressionMetricMap.get(CardImpressionFactory.idForCard(card));
        // Only cards that already have a Minerva metric are refreshed. A card never attached stays
        // untracked until it attaches. The clickstream impression is refreshed only through this
        // same check.
        if (metric != null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Updating metadata for card id: " + RuntimeUtils.obscure(card.getCardId()));
            }
            addImpression(card, index);
        }
    }

    protected void reportAndDeleteRemovedCardImpression(final String cardId) {
        // Reported only while tracking. The entries are deleted either way, so a later report
        // cannot include this card at a stale position.
        if (isTrackingImpressions) {
            // we want to process the change now if the cards were impressed
            reportMinervaImpression(cardId);
            reportClickstreamImpression(cardId);
        }
        minervaImpressionMetricMap.remove(cardId);
        clickStreamImpressionMap.remove(cardId);
    }

    /**
     * Add the impression on a card with card Id and index to card scrolled map
     * @param card The card being attached to the page
     * @param dataPosition the card index in the datasource
     */

    protected void addImpression(final LauncherCard card, int dataPosition) {
        final String cardId = CardImpressionFactory.idForCard(card);

        // Runs before the Minerva metric is stored. A card with an empty id skips clickstream but
        // still gets a Minerva entry under that id.
        addClickstreamImpression(card, dataPosition, cardId);

        String contentId = "";
        Template template = card.getFirstTemplate();
        // A content id is derived only for single-item templates. Otherwise it stays empty.
        if (template.getItemCount() == 1) {
            final boolean isRecCard = CardUtils.isRecCard(card);
            final List<String> contentTypes = CardUtils.getContentTypes(card);

            if (isRecCard) {
                // rec cards use the id of their first image as content id
                contentId = ((ImageItem) template.getImages().get(0)).getId();
            } else if (!contentTypes.isEmpty()) {
                // otherwise the first content type is used, if any
                contentId = contentTypes.get(0);
            }
        }

        final EngagementMetric engagementMetricHierarchy = new CardEngagementMetric(
                "Card Impression", context, channel, card, dataPosition);
        engagementMetricHierarchy.setContentId(contentId);
        minervaImpressionMetricMap.put(cardId, (CardEngagementMetric) engagementMetricHierarchy);
    }

    private void addClickstreamImpression(LauncherCard card, int dataPosition, String cardId) {
        if (TextUtils.isEmpty(cardId)) {
            // card has no id, can't track clickstream impression
            return;
        }
        ExternalCardImpression clickstreamImpression = clickStreamImpressionMap.get(cardId);

        Template template = card.getFirstTemplate();
        ImageExtractor extractor = imageExtractorFactory.get(template);
        // The item count is capped by what the extractor shows in the current orientation. For
        // example, 10 template items with 4 images shown gives 4.
        int itemCount = Math.min(template.getItemCount(),
                extractor.getImageCount(
                        context.getResources().getConfiguration().orientation,
                        template,
                        context));

        // The factory returns null when no impression type applies. Nothing is stored then, so the
        // next attach tries again.
        if (clickstreamImpression == null) {
            clickstreamImpression = CardImpressionFactory.create(card, dataPosition, channel, context,
                    itemCount);
            if (clickstreamImpression != null) {
                clickStreamImpressionMap.put(cardId, clickstreamImpression);
            }
        } else {
            // The existing impression object is kept and only its metadata refreshed, so the state
            // accumulated since the last reset survives re-attach.
            clickstreamImpression.setPosition(dataPosition);
            clickstreamImpression.setItemCount(itemCount);
            clickstreamImpression.setTemplateIdMetaData(template.getTemplateId());
            clickstreamImpression.setCardName(WidgetIdExtractor.getWidgetId(card));
            clickstreamImpression.setExtrasMetaData(card);
        }
    }


    /**
     * Called when the scroll state of the page change. Idle state means cards that are visible are
     * stopped scrolling, update last accepted card position accordingly.
     *
     * @param recyclerView The RecyclerView whose scroll state has changed.
     * @param newState The updated scroll state. One of #SCROLL_STATE_IDLE,
     *                 #SCROLL_STATE_DRAGGING or #SCROLL_STATE_SETTLING.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Idle state means the cards that are visible are stopped scrolling, update last
            // accepted card position accordingly
            setLastAcceptedCardPosition();
        }
    }

    /**
     * Compare the current last accepted card with the current card and update the last accepted
     * card if it should change.
     */
    public void setLastAcceptedCardPosition() {
        if (!isTrackingImpressions) {
            return;
        }

        int currentLastAcceptedCardPosition = recyclerViews.findHighestVisibleDataSourcePosition(visibleCardFinder);

        // Only grows. Scrolling back up keeps earlier cards reportable: stored 5 and current 3
        // leaves 5. A current value of -1 never lowers it.
        if (currentLastAcceptedCardPosition > lastAcceptedCardPosition) {
            lastAcceptedCardPosition = currentLastAcceptedCardPosition;
        }
    }

    /**
     * Reports the metrics for cards scrolled
     */
    protected void reportImpressions() {
        // Entries are not removed after reporting. A later session reports them again only if
        // their positions fall within that session's accepted range.
        final Set<String> cardImpressionMetricSet = minervaImpressionMetricMap.keySet();
        for (final String id : cardImpressionMetricSet) {
            reportMinervaImpression(id);
        }

        final Set<String> clickstreamImpressionSet = clickStreamImpressionMap.keySet();
        for (final String id : clickstreamImpressionSet) {
            reportClickstreamImpression(id);
        }
    }

    private void reportMinervaImpression(final String cardId) {
        final CardEngagementMetric impressionMetric = minervaImpressionMetricMap.get(cardId);

        if (impressionMetric == null) {
            return;
        }
        // Positions count from the top, so every card at or above the furthest accepted one counts
        // as seen. With an accepted position of 4, indices 0 to 4 are reported and 5 is not.
        if (impressionMetric.getCardIndex() <= lastAcceptedCardPosition) {
            try {
                minervaMetricReporter.record(impressionMetric);
            } catch (MetricsValidationException e) {
                RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
            }
        }
    }

    private void reportClickstreamImpression(final String cardId) {
        final ExternalCardImpression impression = clickStreamImpressionMap.get(cardId);
        if (impression == null) {
            return;
        }

        if (impression.getPosition() <= lastAcceptedCardPosition) {
            impression.reportMetric(context);
        }
    }

    protected int getLastAcceptedCardPosition() {
        return lastAcceptedCardPosition;
    }

    /**
     * Stops watching the recycler views and the data source
     */
    public void tearDown() {
        // Pending impressions are not reported here.
        recyclerViews.tearDown();
        dataSource.unregisterListener(this);
    }
}
