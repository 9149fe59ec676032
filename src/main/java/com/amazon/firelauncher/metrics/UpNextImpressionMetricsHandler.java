/*
 * Tracks impressions for the child cards wrapped inside one parent card, found by parentCardID,
 * rather than for the top-level cards of the data source. Any add, remove, update or reload on the
 * data source is debounced on the main looper. Two seconds after the last event, the parent's
 * child list is compared with the inherited impression map. Cards that left or moved have their
 * impressions reported and removed, then new or moved cards get fresh impressions at their current
 * index. tearDown must run to unregister the listener and drop any pending update.
 */
package com.amazon.firelauncher.metrics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.magazine.MagazineController;
import com.amazon.firelauncher.metrics.engagement.CardEngagementMetric;
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCard;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firemetrics.MetricReporter;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Impression Metric Handler for the child cards of an aggregate parent card.
 *
 * Impressions are tracked on the Parent Recycler's view, and the card events are built from
 * the children of the {@link AggregateLauncherCard} identified by the parent card id.
 */
public class UpNextImpressionMetricsHandler extends ImpressionMetricsHandler {
    private static final String TAG = FireLog.getTag(UpNextImpressionMetricsHandler.class);

    /**
     * Card id of the parent card whose children are tracked; compared with each top-level card's
     * id in both reloadDataSource and updateImpressionMap.
     */
    private final String parentCardID;
    /**
     * Posts on the main looper; debounced updates use the data source as their token so they can
     * be cancelled per source.
     */
    private final Handler mainHandler;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    /**
     * Last card found with parentCardID by reloadDataSource; if a later scan finds no match, the
     * previous value is kept.
     */
    private AggregateLauncherCard upNextChildAggregateCard = null;
    /**
     * Refreshes the cached parent card on every kind of data source change, separately from the
     * debounced impression update below.
     */
    private final DataSource.DataSourceListener listener = new DataSource.DataSourceListener() {
        @Override
        public void onReloaded(final DataSource dataSource, final List oldItems,
                final List newItems) {
            reloadDataSource();
        }

        @Override
        public void onAdded(final DataSource dataSource, final Object addedItem, final int index) {
            reloadDataSource();
        }

        @Override
        public void onRemoved(final DataSource dataSource, final Object removedItem, final int index) {
            reloadDataSource();
        }

        @Override
        public void onUpdated(final DataSource dataSource, final Object removedItem,
                final Object addedItem, final int removedIndex, final int addedIndex) {
            reloadDataSource();
        }
    };

    public UpNextImpressionMetricsHandler(final Context context,
            final ContentChannel parentLibrary,
            final DataSource<LauncherCard> dataSource,
            final List<MagazineController.MagazinePageSpec> pageSpecs,
            final MetricReporter minervaMetricReporter,
            final VisibleCardFinder visibleCardFinder, String parentCardID) {
        super(context, parentLibrary, dataSource, pageSpecs, minervaMetricReporter, visibleCardFinder);

        this.parentCardID = parentCardID;

        // Runs once before registering so the cached parent card reflects the items present at
        // construction.
        reloadDataSource();
        this.dataSource.registerListener(listener);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setLastAcceptedCardPosition();
            }
        };

    }

    @Override
    protected void startTracking(final int index) {
        // Impressions start only when the page at this index is the channel's target page; nothing
        // here sets the flag back to false.
        if (channel.getTargetId().equals(pageSpecs.get(index).getName())) {
            isTrackingImpressions = true;
        }
    }

    @Override
    public void addRecyclerView(final RecyclerView recyclerView) {
        super.addRecyclerView(recyclerView);
        // The same listener instance is added here and removed in removeRecyclerView, so each
        // layout pass of an added view recomputes the last accepted card position.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    @Override
    public void removeRecyclerView(final RecyclerView recyclerView) {
        super.removeRecyclerView(recyclerView);
        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    @Override
    public void onChildViewAttachedToWindow(final View view) {
        setLastAcceptedCardPosition();
    }

    /**
     * Takes the first top-level card whose id matches; the cast expects that card to be an
     * AggregateLauncherCard.
     */
    private void reloadDataSource() {
        for (final LauncherCard card : dataSource.getItems()) {
            if (card.getCardId().equals(parentCardID)) {
                upNextChildAggregateCard = (AggregateLauncherCard) card;
                break;
            }
        }
    }

    @Override
    public void tearDown() {
        super.tearDown();
        dataSource.unregisterListener(listener);
        // A null token removes every pending callback and message, including any debounced
        // impression update, so none runs after teardown.
        mainHandler.removeCallbacksAndMessages(null);
    }


    // Any change to the parent data source triggers a recomputation of the
    // impressions of the cards wrapped in the parent card.
    @Override
    public void onUpdated(DataSource<LauncherCard> dataSource, LauncherCard removedItem, LauncherCard addedItem, int removedIndex, int addedIndex) {
        postImpressionUpdateWithDelay(dataSource);
    }

    @Override
    public void onRemoved(DataSource<LauncherCard> dataSource, LauncherCard removedItem, int index) {
        postImpressionUpdateWithDelay(dataSource);
    }

    @Override
    public void onReloaded(DataSource<LauncherCard> dataSource, List<LauncherCard> oldItems, List<LauncherCard> newItems) {
        postImpressionUpdateWithDelay(dataSource);
    }

    @Override
    public void onAdded(DataSource<LauncherCard> dataSource, LauncherCard addedItem, int index) {
        postImpressionUpdateWithDelay(dataSource);
    }

    /**
     * Each call cancels the update still pending for this data source and schedules a new one 2000
     * ms out, so three events 500 ms apart produce one update 2000 ms after the third.
     */
    private void postImpressionUpdateWithDelay(final DataSource<LauncherCard> dataSource) {
        mainHandler.removeCallbacksAndMessages(dataSource);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateImpressionMap(dataSource);
            }
        }, dataSource, 2000); // 2 second delay
    }

    private void updateImpressionMap(final DataSource<LauncherCard> dataSource) {
        // Stays empty when no card has parentCardID, so every tracked impression is then reported
        // and removed.
        List<LauncherCard> upNextMetricableCards = Collections.emptyList();
        for (LauncherCard card : dataSource.getItems()) {
            if (!parentCardID.equals(card.getCardId())) {
                continue;
            }

            // A matching card that is not a DataSource is logged and treated as having no
            // children; the loop stops at the first match either way.
            if (!(card instanceof DataSource)) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, parentCardID + " is not a DataSource");
                }
            } else {
                upNextMetricableCards = ((DataSource<LauncherCard>)card).getItems();
            }
            break;
        }

        // Copy of the tracked impressions; cards still present are removed from it below
        final Map<String, CardEngagementMetric> lastKnownImpressions = new HashMap<>(minervaImpressionMetricMap);

        // Card ids whose impressions are to be reported and removed,
        // and the cards (by index) that need a new impression
        final Set<String> maybeRemovedCards = new HashSet<>(lastKnownImpressions.size());
        // SparseArray keeps entries sorted by index, so the additions at the end run in ascending
        // position order.
        final SparseArray<LauncherCard> addList = new SparseArray<>(upNextMetricableCards.size());

        int i = 0;
        for (; i < upNextMetricableCards.size(); i++) {
            final String cardId = CardImpressionFactory.idForCard(upNextMetricableCards.get(i));
            // Removing each id from the copy leaves, after the loop, exactly the tracked cards
            // that are no longer among the children.
            final CardEngagementMetric addedEvent = lastKnownImpressions.remove(cardId);

            // A card needs a new impression if it has none or its index changed
            if (addedEvent == null || addedEvent.getCardIndex() != i) {
                // Example: tracked A at 0 and B at 1, children now [B, C]; B is queued at 0 and
                // its old impression marked, C is queued at 1, and A stays in the copy.
                addList.put(i, upNextMetricableCards.get(i));
                // a moved card's old impression has to be reported and removed
                if (addedEvent != null) {
                    maybeRemovedCards.add(cardId);
                }
            }
        }

        // any card ids still present in the map are no longer shown
        maybeRemovedCards.addAll(lastKnownImpressions.keySet());

        // Removals run before additions so a moved card's old impression, keyed by the same id, is
        // reported and deleted before its new one is added.
        for (final String cardId : maybeRemovedCards) {
            reportAndDeleteRemovedCardImpression(cardId);
        }

        for (i = 0; i < addList.size(); i++) {
            addImpression(addList.valueAt(i), addList.keyAt(i));
        }
    }
}
