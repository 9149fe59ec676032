package com.amazon.firelauncher.templatedatasources;

import android.util.Log;
import android.util.SparseArray;

import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.metrics.viewability.UnservedAdSource;
import com.amazon.firelauncher.utils.CardUtils;
import com.amazon.firemetrics.AdMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * Places ad cards from the underlying {@code DataSource} among its non-ad cards, at the slot index each ad card
 * carries in its extras.
 * </p>
 * <p>
 * An ad card is only shown if the {@code Filter}s applied to this data source allow it and it is not marked
 * unserved. Otherwise its metric reporting info is carried over to the non-ad card in its slot or, when there is
 * no such card, its impression is reported as an untrackable lost impression.
 * </p>
 */
public class AdsPreferredDataSource extends BaseDataSource<LauncherCard> {

    /**
     * Each comment goes above the numbered line.
     */
    private static final String TAG = FireLog.getTag(AdsPreferredDataSource.class);

    /**
     * A special value indicating no limit on the number of the Data Source's elements.
     */
    public static final int NO_LIMIT = -1;

    /** Internal notifier instance */
    protected final DataSourceNotifier<LauncherCard> notifier = new DataSourceNotifier<>();

    /** Internal listener that handles changes to {@code #dataSource}'s data set */
    private final DataSource.DataSourceListener<LauncherCard> listener = new CardsListUpdater();

    /** Internal list of cards, the external view of which is {@code #cardsExternal} */
    private final List<LauncherCard> cards = new ArrayList<>();

    /** Externally viewable list of cards which is backed by {@code #cards} */
    private final List<LauncherCard> cardsExternal = Collections.unmodifiableList(cards);

    /** Set of impression ids that have been logged for ads card as lost already to avoid duplicates. */
    private final Set<String> reportedLostImpressions = new HashSet<>();

    /** Result of {@code DataSource#peekCount()} */
    private final AtomicInteger peekCount = new AtomicInteger(0);

    /** Result of {@code DataSource#peekEmpty()} */
    private final AtomicBoolean peekEmpty = new AtomicBoolean(true);

    /** Ads card count */
    private int servedAdsCount = 0;

    /** Underlying {@code DataSource} */
    private final DataSource<LauncherCard> dataSource;

    /** MetricReporter */
    private final MetricReporter metricReporter;

    /** Target added to the metrics this class records */
    private final String targetId;

    /** Maximum number of cards to expose, or {@code NO_LIMIT} */
    private final int limit;

    /**
     * Creates a new {@code AdsPreferredDataSource} with the given attributes.
     *
     * @param dataSourceAccess {@code DataSourceAccess} to get downstream {@code DataSource}s
     * @param targetId the target id of the underlying data source and of recorded metrics
     * @param limit the limit of items to include in this data source
     * @param metricReporter the MetricReporter for sending ad specific metrics
     */
    AdsPreferredDataSource(final LauncherState.DataSourceAccess dataSourceAccess, final MetricReporter metricReporter,
            final String targetId, final Comparator<LauncherCard> cardComparator, final int limit) {
        // The underlying data source is fetched with the same target id, comparator and limit, so
        // it already holds no more than the limit before ads are interleaved.
        this.dataSource = dataSourceAccess.getDataSource(targetId, cardComparator, limit);
        this.metricReporter = metricReporter;

        this.targetId = targetId;
        this.limit = limit;

        // The card list stays empty until the underlying data source notifies this listener for
        // the first time.
        dataSource.registerListener(listener);
    }

    @Override
    public void refreshItems() {
        dataSource.refreshItems();
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public int peekCount() {
        return peekCount.get();
    }

    @Override
    public boolean peekEmpty() {
        return peekEmpty.get();
    }

    @Override
    public LauncherCard getItem(final int index) {
        return cards.get(index);
    }

    @Override
    public List<LauncherCard> getItems() {
        return cardsExternal;
    }

    @Override
    public void addItem(final LauncherCard newItem) {
        throw new UnsupportedOperationException(
            "AdsPreferredDataSource can only source cards from its underlying DataSource");
    }

    @Override
    public LauncherCard setItem(final int position, final LauncherCard item) {
        final LauncherCard card = cards.get(position);
        // Positions here differ from positions in the underlying list, because ads are inserted
        // and filtered cards are dropped. The card is therefore located by unique id.
        final int index = getIndexByUniqueId(dataSource.getItems(), card.getUniqueId());
        if (index < 0) {
            RuntimeUtils.warnOrDie(TAG, "Underlying DataSource doesn't contain card to update");
            return card;
        }

        // This list itself is only changed when the underlying data source notifies the listener,
        // which rebuilds it. The returned card is the one previously shown at this position.
        dataSource.setItem(index, item);
        return card;
    }

    @Override
    public LauncherCard removeItem(final int position) {
        final LauncherCard card = cards.get(position);
        // Same position mapping as in setItem: the unique id is resolved against the underlying
        // list.
        final int index = getIndexByUniqueId(dataSource.getItems(), card.getUniqueId());
        if (index < 0) {
            RuntimeUtils.warnOrDie(TAG, "Underlying DataSource doesn't contain card to remove");
            return card;
        }

        dataSource.removeItem(index);
        return card;
    }

    @Override
    public void tearDown() {
        super.tearDown();
        dataSource.tearDown();
        notifier.tearDown();
    }

    @Override
    public boolean isInitialized() {
        return dataSource.isInitialized();
    }

    @Override
    public void registerListener(final DataSource.DataSourceListener<LauncherCard> listener) {
        notifier.registerListener(listener);
    }

    @Override
    public void unregisterListener(final DataSource.DataSourceListener<LauncherCard> listener) {
        notifier.unregisterListener(listener);
    }

    @Override
    public int getListenerCount() {
        return notifier.getListenerCount();
    }

    /** Returns the index of the card with the given unique id in the given list, or -1 if there is none. */
    private static int getIndexByUniqueId(final List<LauncherCard> cards, final String uniqueId) {
        int index = 0;
        for (final LauncherCard card : cards) {
            if (uniqueId.equals(card.getUniqueId())) {
                return index;
            }
            // Not found, keep iterating.
            index++;
        }
        return -1;
    }

    /**
     * Fills the internal card list with the non-ad cards that pass the filters and inserts each served ad card at
     * its slot index.
     * <p>
     * An unserved or filtered ad card hands a copy of its metric reporting info to the non-ad card at its slot.
     * Ad cards that are left over are reported as untrackable lost impressions.
     */
    void filterAndSetCards(final List<LauncherCard> adFreeCardList, final List<LauncherCard> cardList) {
        // The list is rebuilt from scratch on every call, so the served ad count is reset together
        // with it.
        cards.clear();
        servedAdsCount = 0;

        // Each card is associated with a distinct slot index.
        SparseArray<LauncherCard> indexCardMapUnfiltered = getAdCardsSparseArray(cardList);

        // This must be decided before the non-ad loop, because that loop drops the marketing card
        // only when a usable ad will take slot 0.
        boolean isSlotZeroFilled = hasSlotZeroAd(indexCardMapUnfiltered);

        for (final LauncherCard card : adFreeCardList) { // Add all adFree cards to the model.
            // If a usable ad occupies slot 0, the marketing card is left out of this render list.
            if (CardUtils.isMarketingCard(card) && isSlotZeroFilled) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, String.format(
                            "Skipping MarioInsiderFireCardProducer produced card %s " + "because there is an ad card"
                                    + " in slot 0", card.getCardId()));
                }
                continue;
            }

            // Impose the public limit policy.
            if (limit != NO_LIMIT && cards.size() >= limit) {
                break;
            }

            // Never add null to model.
            if (card != null && applyFilters(card) == null) {
                cards.add(card);
            }
        }

        int i = 0;

        // Add ad cards to their computed location.
        while (i <= cards.size()) {
            // Stop once the slot index is past the limit.
            if (limit != NO_LIMIT && i >= limit) {
                break;
            }

            final LauncherCard adCard = indexCardMapUnfiltered.get(i, null);

            if (adCard != null) {
                final MetricReportingInfo metricReportingInfo = CardUtils.getMetricReportingInfo(adCard);
                // Filters are applied explicitly rather than relying on the unserved flag alone.
                final String reasonCode = applyFilters(adCard);

                if (isAdCardFiltered(metricReportingInfo, reasonCode)) {
                    // The loop exits without incrementing i. The lost-impression loop then starts
                    // at this very slot, so this ad is reported there.
                    if (i == cards.size()) {
                        // No non-ad card in this slot; the ad is reported as lost below.
                        break;
                    } else {
                        final LauncherCard nonAdCard = cards.get(i);
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, String.format(
                                    "Unserved ad card found %s, copying mri to nonAd card %s at slot %d",
                                    RuntimeUtils.obscure(adCard.getUniqueId()),
                                    RuntimeUtils.obscure(nonAdCard.getUniqueId()), i));
                        }
                        // Replace the non-ad card with a copy carrying the unserved ad card's adapted MRI.
                        cards.set(i, CardUtils.getCopyWithNewMetricReportingInfo(nonAdCard,
                                CardUtils.getAdaptedMetricReportingInfoCopy(adCard, reasonCode)));
                    }
                } else {
                    // Inserting at i shifts every later card one position right.
                    cards.add(i, adCard);
                    servedAdsCount++;
                }

                // Removing handled slots leaves only unplaced ads in the map for the loop below.
                indexCardMapUnfiltered.remove(i);
            }

            i++;

            // Trim the output if we are limited.
            if (limit != NO_LIMIT && cards.size() > limit) {
                cards.remove(cards.size() - 1);
            }
        }

        // Remove all remaining ad cards and logs their impression as lost.
        while (indexCardMapUnfiltered.size() > 0) {
            final LauncherCard adCard = indexCardMapUnfiltered.get(i, null);
            indexCardMapUnfiltered.remove(i);
            if (adCard != null) {
                logUntrackableLostImpressions(CardUtils.getMetricReportingInfo(adCard));
            }
            i++;
        }
    }

    private boolean hasSlotZeroAd(final SparseArray<LauncherCard> indexCardMapUnfiltered) {
        // The same test as in placement is used, so the marketing card is skipped only when a
        // filter allows the slot-0 ad and the ad is not marked unserved.
        final LauncherCard slotZeroCard = indexCardMapUnfiltered.get(0, null);
        // If there was a slot zero AND it is not unserved, then there was actually a usable slot zero ad.
        return slotZeroCard != null && !isAdCardFiltered(CardUtils.getMetricReportingInfo(slotZeroCard),
                applyFilters(slotZeroCard));
    }

    /** Determines if the ad is unserved or blocked by a filter. */
    private boolean isAdCardFiltered(final MetricReportingInfo metricReportingInfo, final String reasonCode) {
        // A missing metric reporting info counts as served, unless a filter rejects the card.
        return (metricReportingInfo != null && metricReportingInfo.isUnserved()) || reasonCode != null;
    }

    /**
     * Maps each ad card to the slot index in its {@code AD_SLOT_INDEX} extra. Cards without an {@link Integer}
     * slot index are skipped.
     */
    private SparseArray<LauncherCard> getAdCardsSparseArray(final List<LauncherCard> checkedCards) {
        final SparseArray<LauncherCard> checkedCardsSlotMap = new SparseArray<>();
        for (final LauncherCard card : checkedCards) {
            final Object index = card.getExtra("AD_SLOT_INDEX");
            if (index instanceof Integer) {
                // The cards arrive sorted, which keeps append cheap. If two ads share a slot
                // index, SparseArray keeps the later one in list order.
                checkedCardsSlotMap.append((Integer) index, card);
            } else {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, String.format(Locale.US,
                            "Ad card {%s} does not contain producer extra {%s} of " + "type Integer. Skipping this card.",
                            card.getCardId(), "AD_SLOT_INDEX"));
                }
            }
        }

        return checkedCardsSlotMap;
    }

    /**
     * Returns the reason code of the first configured filter that rejects the given card, or {@code null} if all
     * filters allow it.
     */
    private String applyFilters(final LauncherCard card) {
        // The result depends on the set's iteration order: the first rejecting filter supplies the
        // reason code.
        Set<Filterable.Filter<LauncherCard>> filters = getFilters();
        if (filters != null) {
            for (final Filterable.Filter<LauncherCard> filter : filters) {
                if (!filter.shouldAllow(card)) {
                    return getReasonCode(filter);
                }
            }
        }
        return null;
    }

    private String getReasonCode(final Filterable.Filter<LauncherCard> filter) {
        // Only UnservedAdSource filters carry their own reason code. For any other filter the
        // class's simple name is used.
        if (filter instanceof UnservedAdSource) {
            return ((UnservedAdSource) filter).getReasonCode().toString();
        }
        return filter.getClass().getSimpleName();
    }

    /**
     * Reports the impression of an ad card that could not be placed as an untrackable lost impression, once per
     * impression id.
     */
    private void logUntrackableLostImpressions(final MetricReportingInfo mri) {
        // Lost impressions are counted at most once per impression id, across all rebuilds.
        if (mri == null || reportedLostImpressions.contains(mri.getImpressionId())) {
            return;
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format(Locale.US, "Reporting ad impressions in slot {%s} as untrackable",
                    mri.getSlotName()));
        }

        final AdMetric adMetric = new AdMetric(MetricsComponent.AD_ENGAGEMENT.toString(),
                "UNSERVED_AD_UNTRACKABLE_LOST_IMPRESSIONS");
        adMetric.addTarget(targetId);
        adMetric.addProducer(mri.getSlotName());

        try {
            metricReporter.record(adMetric);
            // The id is recorded only after the metric is accepted, so a failed recording is
            // attempted again on the next rebuild.
            reportedLostImpressions.add(mri.getImpressionId());
        } catch (final MetricsValidationException e) {
            RuntimeUtils.warnOrDie(TAG,
                    "Error recording metric " + AdMetric.class.toString() + ". " + "Message: " + e.getMessage());
        }
    }

    /**
     * Returns the number of served ads currently in the data source, which is a subset of the total count of cards.
     * */
    public int getAdsCount() {
        return servedAdsCount;
    }

    /** Internal {@code DataSourceListener} implementation that updates the {@code #cards} list */
    protected final class CardsListUpdater implements DataSource.DataSourceListener<LauncherCard> {

        /**
         * Notifications name this data source, not the underlying one that triggered them.
         */
        final DataSource<LauncherCard> thisDataSource = AdsPreferredDataSource.this;

        @Override
        public void onReloaded(final DataSource<LauncherCard> dataSource, final List<LauncherCard> oldList,
                final List<LauncherCard> newList) {
            // Every change triggers a full rebuild, since indexes in the underlying list don't map
            // onto this list.
            resetCardsAndNotify();
        }

        @Override
        public void onAdded(final DataSource<LauncherCard> dataSource, final LauncherCard newItem, final int index) {
            resetCardsAndNotify();
        }

        @Override
        public void onUpdated(final DataSource<LauncherCard> dataSource, final LauncherCard oldItem,
                final LauncherCard newItem, final int oldIndex, final int newIndex) {
            resetCardsAndNotify();
        }

        @Override
        public void onRemoved(final DataSource<LauncherCard> dataSource, final LauncherCard oldItem, final int index) {
            resetCardsAndNotify();
        }

        private void resetCardsAndNotify() {
            // This snapshot is taken before the rebuild, because cards is cleared and refilled in
            // place and cardsExternal is a live view of it.
            final List<LauncherCard> oldList = Collections.unmodifiableList(new ArrayList<>(cards));
            final List<LauncherCard> updatedAdCardList = new ArrayList<>(dataSource.getCount());
            final List<LauncherCard> updatedNonAdCardList = new ArrayList<>(dataSource.getCount());

            for (final LauncherCard card : dataSource.getItems()) {
                if (adFilter.shouldAllow(card)) {
                    updatedAdCardList.add(card);
                } else {
                    updatedNonAdCardList.add(card);
                }
            }

            // Ads are sorted before slot mapping. Among ads sharing a slot, this order decides
            // which one is kept.
            Collections.sort(updatedAdCardList, AdCardComparator.AD_CARD_COMPARATOR);

            filterAndSetCards(updatedNonAdCardList, updatedAdCardList);

            // Update our externally-facing counts
            final int cardsCount;
            if (limit == NO_LIMIT) {
                cardsCount = cards.size();
            } else {
                cardsCount = Math.min(limit, cards.size());
            }

            peekEmpty.set(cardsCount < 1);
            peekCount.set(cardsCount);

            // A full reload is always reported, whatever kind of change arrived.
            notifier.notifyReloaded(thisDataSource, oldList, cardsExternal);
        }
    }

    /**
     * The ad inclusion filter used to split the underlying data source's cards into ad and non-ad cards.
     */
    private final Filterable.Filter<LauncherCard> adFilter = new Filterable.Filter<LauncherCard>() {

        private final String name = AdsPreferredDataSource.class.getSimpleName() + ".AdInclusionFilter";

        @Override
        public boolean shouldAllow(final LauncherCard item) {
            return CardUtils.isAdsCard(item);
        }

        @Override
        public String toString() {
            return name;
        }
    };
}
