package com.amazon.firelauncher.channels.filters;

import android.util.Log;
import android.util.SparseArray;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.appsgrid.deliveries.CardAsinExtractor;
import com.amazon.firelauncher.appsgrid.deliveries.CardExtraAsinExtractor;
import com.amazon.firelauncher.appsgrid.deliveries.CardIdPatternCardAsinExtractor;
import com.amazon.firelauncher.appsgrid.deliveries.PrioritizedAsinExtractor;
import com.amazon.firelauncher.metrics.viewability.UnservedAdSource;
import com.amazon.firelauncher.templatedatasources.CardKey;
import com.amazon.firelauncher.templatedatasources.CardPrioritizer;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.FilterUpdateListener;
import com.amazon.firelauncher.templatedatasources.Filterable;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.templatedatasources.UpNextCardPrioritizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Filters out cards that share an ASIN with a card of higher priority, or with a card of the same
 * priority in a higher priority data-source.
 */
public class UpNextContentPrioritizedDedupingFilter
        implements Filterable.Filter<LauncherCard>, UnservedAdSource {

    private static final String TAG = FireLog.getTag(UpNextContentPrioritizedDedupingFilter.class);

    /**
     * Insertion order is priority order: index 0 is the highest-priority data source.
     */
    private final List<DataSourceStore> dataSourceStores = new ArrayList<>();
    /**
     * Priority level -> data source -> ASINs of that source's cards at that level. A data source
     * gets sets at every level when added with non-null items, or else with its first added card.
     */
    private final SparseArray<Map<DataSource<LauncherCard>, Set<String>>> asinCache = new SparseArray<>();
    private final Set<String> dedupedAsins = new HashSet<>();
    /**
     * Copy-on-write lets listeners register or unregister while a notification loop runs.
     * Duplicate registrations collapse to one.
     */
    private final Set<FilterUpdateListener> filterUpdateListeners = new CopyOnWriteArraySet<>();
    private final DedupingFilterDataSourceListener dataSourceListener = new DedupingFilterDataSourceListener();
    private final CardPrioritizer cardPrioritizer;
    private final CardAsinExtractor cardAsinExtractor;

    UpNextContentPrioritizedDedupingFilter(final CardPrioritizer cardPrioritizer,
                                           final CardAsinExtractor cardAsinExtractor) {
        this.cardPrioritizer = cardPrioritizer;
        this.cardAsinExtractor = cardAsinExtractor;
    }

    public UpNextContentPrioritizedDedupingFilter() {
        this(new UpNextCardPrioritizer(),
                new PrioritizedAsinExtractor(
                        new CardExtraAsinExtractor(),
                        new CardIdPatternCardAsinExtractor()));
    }

    /**
     * Call order sets priority, so earlier calls outrank later ones for same-priority duplicates.
     */
    public void addDataSource(final String target, final DataSource<LauncherCard> dataSource) {
        dataSourceStores.add(new DataSourceStore(target, dataSource));
        dataSource.registerListener(dataSourceListener);
        buildAsinCacheFromDataSource(dataSource);
    }

    /**
     * Returns false and records the ASIN as deduped if the card has the same ASIN as a card of higher
     * priority, or false if it shares an ASIN with a card of the same priority in a higher priority
     * data-source.
     *
     * @param card the card to evaluate
     * @return true if we should allow it through
     */
    @Override
    public boolean shouldAllow(final LauncherCard card) {
        if (card == null) {
            return true;
        }

        final String cardTarget = card.getTarget();
        // If we don't have the correct datasource, that means we won't have any ASINs to filter,
        // and we won't have any other datasources to compare against.
        DataSource<LauncherCard> dataSource = targetToDataSource(cardTarget);
        if (dataSource == null) {
            return true;
        }

        // -1 marks a card without a usable priority; such cards always pass.
        final int cardPriority = getPriorityForCard(card);
        if (cardPriority == -1) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, String.format("Card %s doesn't have correct prioirty.", new CardKey(card)));
            }
            return true;
        }

        final String asin = getAsinForCard(card);

        // walk upwards from current card's priority to check asin cache for deduping
        for (int priorityLevel : getHigherPriorities(cardPriority)) {
            for (Set<String> asinSet : asinCache.get(priorityLevel).values()) {
                if (asinSet.contains(asin)) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, String.format(
                                "Filtering out %s in target %s for duplicate with higher priority contents",
                                new CardKey(card), cardTarget));
                    }
                    // Only priority-level matches are recorded, so isAsinDeduped reports nothing
                    // for cards dropped by the data-source check below.
                    dedupedAsins.add(asin);
                    return false;
                }
            }
        }

        // walk upwards from current card's data-source to filter out dedupes we didn't catch through prioritization
        List<DataSource<LauncherCard>> higherPriorityDataSourceSources = getHigherPriorityDataSources(dataSource);
        for (final DataSource<LauncherCard> higherPriorityDataSource : higherPriorityDataSourceSources) {
            final Set<String> higherAsins = asinCache.get(cardPriority).get(higherPriorityDataSource);
            if (higherAsins != null && higherAsins.contains(asin)) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format(
                            "Filtering out %s in target %s for duplicate with higher priority datasources",
                            new CardKey(card), cardTarget));
                }
                return false;
            }
        }

        return true;
    }

    public boolean isAsinDeduped(final String asin) {
        return dedupedAsins.contains(asin);
    }

    public void registerUpdateListener(final FilterUpdateListener updateListener) {
        filterUpdateListeners.add(updateListener);
    }

    public void unregisterUpdateListener(final FilterUpdateListener updateListener) {
        filterUpdateListeners.remove(updateListener);
    }

    /**
     * Build the ASIN cach with items from a single datasource.  If your datasource's item list is
     * null at the time you call this, then the asinCache won't be updated to reflect items from
     * that datasource.
     */
    private void buildAsinCacheFromDataSource(final DataSource<LauncherCard> dataSource) {
        if (dataSource.getItems() == null) {
            return;
        }

        putEmptyAsinSets(dataSource);

        for (final LauncherCard card : dataSource.getItems()) {
            final int priority = getPriorityForCard(card);
            if (priority == -1) {
                continue;
            }

            final String cardASIN = getAsinForCard(card);
            if (cardASIN == null) {
                continue;
            }

            asinCache.get(priority).get(dataSource).add(cardASIN);
        }
    }

    /**
     * Every priority level gets an empty set for the source, so the lookups in shouldAllow and the
     * card callbacks find a set even at levels with no cards.
     */
    private void putEmptyAsinSets(final DataSource<LauncherCard> dataSource) {
        for (final int priorityLevel : getAllPriorities()) {
            if (asinCache.get(priorityLevel) == null) {
                asinCache.put(priorityLevel, new HashMap<>());
            }

            // Replaces any earlier sets for this source rather than merging into them.
            asinCache.get(priorityLevel).put(dataSource, new HashSet<>());
        }
    }

    private String getAsinForCard(final LauncherCard card) {
        if (card == null) {
            return null;
        }
        return cardAsinExtractor.getCardAsin(card);
    }

    private int getPriorityForCard(final LauncherCard card) {
        return cardPrioritizer.getPriorityForCard(card);
    }

    private List<Integer> getHigherPriorities(final int priority) {
        return cardPrioritizer.getHigherPriorities(priority);
    }

    private List<Integer> getAllPriorities() {
        return cardPrioritizer.getAllPriorities();
    }

    private DataSource<LauncherCard> targetToDataSource(final String target) {
        final DataSourceStore dataSourceStore = DataSourceStore.getDataSourceStoreFromTarget(dataSourceStores, target);
        if (dataSourceStore == null) {
            return null;
        }

        return dataSourceStore.getDataSource();
    }

    /**
     * Fetches list of other data sources that have higher priority than the passed data source
     *
     * @param dataSource The reference datasource
     * @return an empty list if the input datasource is null or invalid, and a list of all higher
     * priority datasources otherwise.
     */
    private List<DataSource<LauncherCard>> getHigherPriorityDataSources(final DataSource<LauncherCard> dataSource) {
        int dataSourceIndex = getDataSourceIndex(dataSource);
        if (dataSourceIndex < 0) {
            return Collections.emptyList();
        }

        final List<DataSource<LauncherCard>> higherPriorityDataSources = new ArrayList<>();
        // Everything before the source's own index, e.g. index 2 yields the sources at 0 and 1.
        for (int i = 0; i < dataSourceIndex; ++i) {
            higherPriorityDataSources.add(dataSourceStores.get(i).getDataSource());
        }

        return higherPriorityDataSources;
    }

    private void notifyFilterUpdateListeners() {
        for (final FilterUpdateListener listener : filterUpdateListeners) {
            listener.onUpdate();
        }
    }

    /**
     * @return True if the filter's cache was changed by this method.
     */
    private boolean onCardRemoved(final DataSource<LauncherCard> dataSource, final LauncherCard card) {
        if (getDataSourceIndex(dataSource) == -1) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Invalid DataSource passed in onCardRemoved");
            }
            return false;
        }

        final int priority = getPriorityForCard(card);
        if (priority == -1) {
            return false;
        }

        // Drops the ASIN from this source's set at that level even if another card in the same
        // source still carries it.
        return asinCache.get(priority).get(dataSource).remove(getAsinForCard(card));
    }

    /**
     * @return True if this caused the filter's cache to change.
     */
    private boolean onCardAdded(final DataSource<LauncherCard> dataSource, final LauncherCard card) {
        if (getDataSourceIndex(dataSource) == -1) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Invalid DataSource passed in onCardAdded");
            }
            return false;
        }

        final String asin = getAsinForCard(card);
        final int priority = getPriorityForCard(card);
        if (asin == null || priority == -1) {
            return false;
        }

        // A source whose items were null when added gets its sets here, with its first card.
        if (asinCache.get(priority) == null || asinCache.get(priority).get(dataSource) == null) {
            putEmptyAsinSets(dataSource);
        }
        // A set add returns false for an ASIN already present, so a duplicate causes no
        // notification.
        return asinCache.get(priority).get(dataSource).add(asin);
    }

    /**
     * @return The index of the passed data source in the data source list.  Returns -1 if the
     * data source is null or we don't have the data source.
     */
    private int getDataSourceIndex(final DataSource<LauncherCard> dataSource) {
        if (dataSource == null) {
            return -1;
        }
        for (int i = 0; i < dataSourceStores.size(); ++i) {
            // First match by equals wins, so a source added twice resolves to its earlier,
            // higher-priority index.
            if (dataSource.equals(dataSourceStores.get(i).getDataSource())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Un-marks ASINs that left the list. E.g. old {A, B} and new {B, C} leave {A}, so only A is
     * cleared from dedupedAsins.
     */
    private void removeDedupedAsins(final List<LauncherCard> oldCards, final List<LauncherCard> newCards) {
        final Set<String> oldAsins = getAsins(oldCards);
        final Set<String> newAsins = getAsins(newCards);
        oldAsins.removeAll(newAsins);
        dedupedAsins.removeAll(oldAsins);
    }

    private Set<String> getAsins(final List<LauncherCard> cards) {
        final Set<String> asins = new HashSet<>();
        for (final LauncherCard card : cards) {
            final String cardAsin = getAsinForCard(card);
            if (cardAsin != null) {
                asins.add(cardAsin);
            }
        }
        return asins;
    }

    /**
     * Empties the sets but keeps the level and data-source keys, so later lookups still find a
     * set. Expects every priority level to be present, which holds once a data source with
     * non-null items has been added.
     */
    public void clearAsinCache() {
        for (final int priorityLevel : getAllPriorities()) {
            final Map<DataSource<LauncherCard>, Set<String>> dataSourceToAsins = asinCache.get(priorityLevel);

            for (final DataSource<LauncherCard> dataSource : dataSourceToAsins.keySet()) {
                dataSourceToAsins.get(dataSource).clear();
            }
        }

        dedupedAsins.clear();
    }

    @Override
    public ReasonCode getReasonCode() {
        return ReasonCode.DUPLICATE;
    }

    private final class DedupingFilterDataSourceListener implements DataSource.DataSourceListener<LauncherCard> {

        @Override
        public void onReloaded(final DataSource<LauncherCard> dataSource, final List<LauncherCard> oldItems, final List<LauncherCard> newItems) {
            final Set<String> oldAsins = getAsins(oldItems == null ? Collections.emptyList() : oldItems);
            final Set<String> newAsins = getAsins(newItems == null ? Collections.emptyList() : newItems);
            // Matching ASIN sets leave the cache as it is, so listeners are not notified.
            if (oldAsins.equals(newAsins)) {
                return;
            }

            removeDedupedAsins(oldItems == null ? Collections.emptyList() : oldItems,
                    newItems == null ? Collections.emptyList() : newItems);
            boolean filterCacheChanged = false;

            // Removal runs before addition so an ASIN present in both lists is removed and then
            // put back; the other order would drop it from the cache.
            if (oldItems != null) {
                for (final LauncherCard card : oldItems) {
                    // Compound OR keeps every call running even after a change was already seen.
                    filterCacheChanged |= onCardRemoved(dataSource, card);
                }
            }
            if (newItems != null) {
                for (final LauncherCard card : newItems) {
                    filterCacheChanged |= onCardAdded(dataSource, card);
                }
            }
            if (filterCacheChanged) {
                notifyFilterUpdateListeners();
            }
        }

        @Override
        public void onAdded(final DataSource<LauncherCard> dataSource, final LauncherCard item, final int index) {
            if (onCardAdded(dataSource, item)) {
                notifyFilterUpdateListeners();
            }
        }

        @Override
        public void onRemoved(final DataSource<LauncherCard> dataSource, final LauncherCard item, final int index) {
            // The removed card's ASIN is un-marked whether or not the cache changes.
            removeDedupedAsins(Collections.singletonList(item), Collections.emptyList());
            if (onCardRemoved(dataSource, item)) {
                notifyFilterUpdateListeners();
            }
        }

        @Override
        public void onUpdated(final DataSource<LauncherCard> dataSource, final LauncherCard oldItem, final LauncherCard newItem, final int oldIndex, final int newIndex) {
            removeDedupedAsins(Collections.singletonList(oldItem), Collections.singletonList(newItem));
            final boolean removeOk = onCardRemoved(dataSource, oldItem);
            final boolean addOk = onCardAdded(dataSource, newItem);
            // Non-short-circuit OR: both results are already computed, and either change triggers
            // a notification.
            if (removeOk | addOk) {
                notifyFilterUpdateListeners();
            }
        }
    }
}
