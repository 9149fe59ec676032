/*
 * Decides whether a launcher card may be shown by checking whether its ASIN already appears in a
 * registered data source with a lower priority number, so higher-priority sources win duplicates.
 * Each registered source gets its own ASIN set in asinCache, built from its items on registration
 * and kept current by one shared listener that reacts to reloads, additions, removals and updates
 * and notifies filter update listeners when a set changes. Sources registered with persistDeduping
 * also store timestamped ASINs in shared preferences under an account- and target-specific key,
 * merging back entries younger than 36 hours. addDataSource must run for a source before
 * shouldAllow can filter its cards.
 */
package com.amazon.firelauncher.channels.filters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.appsgrid.deliveries.CardAsinExtractor;
import com.amazon.firelauncher.appsgrid.deliveries.CardExtraAsinExtractor;
import com.amazon.firelauncher.appsgrid.deliveries.CardIdPatternCardAsinExtractor;
import com.amazon.firelauncher.appsgrid.deliveries.PrioritizedAsinExtractor;
import com.amazon.firelauncher.metrics.viewability.UnservedAdSource;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.templatedatasources.CardKey;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.FilterUpdateListener;
import com.amazon.firelauncher.templatedatasources.Filterable;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.CardUtils;
import static com.amazon.firelauncher.utils.Utils.commitPreferenceEdit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

/**
 * presently, we just dedupe on ASIN
 */
public class UpNextDataSourcePrioritizedDedupingFilter implements Filterable.Filter<LauncherCard>, UnservedAdSource {
    private static final String TAG = FireLog.getTag(UpNextDataSourcePrioritizedDedupingFilter.class);

    /** persistAsins are evicted from preferences after this time **/
    private static final long ASIN_TTL_MS = TimeUnit.HOURS.toMillis(36);
    /**
     * Sources whose ASINs are mirrored into shared preferences; their in-memory sets never drop an
     * ASIN when a card is removed.
     */
    private final Set<DataSource> persistDedupingDatasources = new HashSet<>();
    /**
     * Holds one string set per account and target, each entry an ASIN joined to its creation time.
     */
    private final SharedPreferences sharedPrefs;

    /**
     * Cards for which this returns null are never put in any set, and since no set holds null they
     * are never filtered as duplicates either.
     */
    private final CardAsinExtractor cardAsinExtractor;
    /**
     * Supplies the account id that scopes persisted keys; without an account id nothing is read
     * from or written to preferences.
     */
    private final MapCache mapCache;
    /**
     * Each entry pairs a target, a source and its priority; lookups by target or by source, and
     * the priority comparison, all scan this list.
     */
    private final List<DataSourceStore> dataSourceStores = new ArrayList<>();
    /**
     * A single listener instance is registered on every source and tells them apart by the
     * dataSource argument of each callback.
     */
    private final DedupingFilterDataSourceListener dataSourceListener = new DedupingFilterDataSourceListener();
    /**
     * A source missing here, because its items list was null when it was added, is rejected by
     * every listener callback and by the persistent sync.
     */
    private final Map<DataSource<LauncherCard>, Set<String>> asinCache = new HashMap<>();
    /**
     * Copy-on-write lets listeners register or unregister while a notification loop is iterating,
     * because iteration runs over a snapshot.
     */
    private final Set<FilterUpdateListener> filterUpdateListeners = new CopyOnWriteArraySet<>();


    /**
     * Takes its collaborators directly, so callers can pass their own preferences, extractor and
     * account cache.
     */
    UpNextDataSourcePrioritizedDedupingFilter(final SharedPreferences shardPrefs,
            final CardAsinExtractor cardAsinExtractor,
            final MapCache mapCache) {
        this.sharedPrefs = shardPrefs;
        this.cardAsinExtractor = cardAsinExtractor;
        this.mapCache = mapCache;
    }

    /**
     * Uses the non-restorable preferences and combines the card-extra and card-id-pattern
     * extractors in a PrioritizedAsinExtractor.
     */
    public UpNextDataSourcePrioritizedDedupingFilter(final Context context, final MapCache mapCache) {
        this(LauncherPreferenceManager.getNonRestorableSharedPreferences(context),
                new PrioritizedAsinExtractor(
                        new CardExtraAsinExtractor(),
                        new CardIdPatternCardAsinExtractor()),
                mapCache);
    }


    /**
     * adds a datasource to the list of data that is filtered upon added
     *
     * @param target the target key
     * @param dataSource the datasource to add
     * @param priority indicates the DataSource's priority, lower numbers means higher priority
     * @param persistDeduping saves the current ASINS in the link cards in this datasource to storage.
     *                        Use this to maintain deduping for cards in UpNext that don't exist in their
     *                        backing data source on app restart
     */
    public void addDataSource(final String target, final DataSource<LauncherCard> dataSource, final int priority, final boolean persistDeduping) {
        dataSourceStores.add(new DataSourceStore(target, dataSource, priority));
        dataSource.registerListener(dataSourceListener);
        // If the source has no items list yet, no set is created and later callbacks for this
        // source are logged and ignored.
        buildAsinCacheFromDataSource(dataSource);

        if (persistDeduping) {
            persistDedupingDatasources.add(dataSource);
            // Runs after the in-memory set is built, because syncWithPersistentCache returns early
            // when the source has no set.
            syncWithPersistentCache(dataSource);
        }
    }

    @Override
    public boolean shouldAllow(final LauncherCard card) {
        // A null card is always allowed through.
        if (card == null) {
            return true;
        }

        final String target = card.getTarget();
        final DataSource<LauncherCard> source = targetToDataSource(target);
        // Cards whose target matches no registered source pass unfiltered.
        if (source == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "No datasource found for target: " + target);
            }
            return true;
        }

        // Marketing cards are exempt from deduping even when their ASIN matches.
        if (CardUtils.isMarketingCard(card)) {
            return true;
        }

        // With source A at priority 0 and source B at priority 1, a B card whose ASIN is in A's
        // set is rejected, while A cards are never checked against B.
        final List<DataSource<LauncherCard>> sources = getHigherPriorityDataSources(source);
        final String cardAsin = getAsinForCard(card);
        for (final DataSource<LauncherCard> higherSource : sources) {
            final Set<String> higherAsins = getAsinCacheFromDataSource(higherSource);
            // A higher source's set is null if that source was registered while its items were
            // null.
            if (higherAsins != null && higherAsins.contains(cardAsin)) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Filtering out %s in target %s for duplicate", new CardKey(card), target));
                }
                // Only in debuggable builds, finds and logs the first higher-priority card whose
                // ASINS extra equals this ASIN; the loop affects logging only, not the result.
                if (RuntimeUtils.isDebuggable()) {
                    for (final LauncherCard matchCard : higherSource.getItems()) {
                        final String matchCardAsin = (String) matchCard.getExtra("ASINS");
                        if (matchCardAsin != null && matchCardAsin.equals(cardAsin)) {
                            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                                FireLog.d(TAG, String.format("Filtering out %s as duplicate of %s with matching ASIN %s",
                                        new CardKey(card), new CardKey(matchCard), matchCardAsin));
                            }
                            break;
                        }
                    }
                }
                return false;
            }
        }
        return true;
    }

    public void registerUpdateListener(final FilterUpdateListener listener) {
        filterUpdateListeners.add(listener);
    }

    public void unregisterUpdateListener(final FilterUpdateListener listener) {
        filterUpdateListeners.remove(listener);
    }

    /**
     * Clear any asins in the data source that are persisted
     */
    public void clearPersistentCache() {
        for (final DataSource dataSource : persistDedupingDatasources) {
            // Empties only the in-memory sets of persisted sources; the entries stored in
            // preferences are left in place.
            asinCache.get(dataSource).clear();
        }
    }


    private void notifyFilterUpdateListeners() {
        for (final FilterUpdateListener listener : filterUpdateListeners) {
            listener.onUpdate();
        }
    }


    /**
     * A null card yields a null ASIN without reaching the extractor.
     */
    private String getAsinForCard(final LauncherCard card) {
        if (card == null) {
            return null;
        }

        return cardAsinExtractor.getCardAsin(card);
    }


    private List<DataSource<LauncherCard>> getHigherPriorityDataSources(final DataSource<LauncherCard> dataSource) {
        // An unregistered source has no higher-priority sources, so nothing can filter its cards.
        final DataSourceStore dataSourceStore = DataSourceStore.getDataSourceStoreFromDataSource(dataSourceStores, dataSource);
        if (dataSourceStore == null) {
            return Collections.emptyList();
        }

        final List<DataSource<LauncherCard>> sources = new ArrayList<>();
        for (final DataSourceStore store : dataSourceStores) {
            // The comparison is strict, so sources with equal priority never filter each other's
            // cards.
            if (store.getPriority() < dataSourceStore.getPriority()) {
                sources.add(store.getDataSource());
            }
        }

        return sources;
    }

    private DataSource<LauncherCard> targetToDataSource(final String target) {
        final DataSourceStore store = DataSourceStore.getDataSourceStoreFromTarget(dataSourceStores, target);
        if (store == null) {
            return null;
        }

        return store.getDataSource();
    }

    private String dataSourceToTarget(final DataSource<LauncherCard> dataSource) {
        final DataSourceStore store = DataSourceStore.getDataSourceStoreFromDataSource(dataSourceStores, dataSource);
        if (store == null) {
            return null;
        }

        return store.getTarget();
    }

    private Set<String> getAsinCacheFromDataSource(final DataSource<LauncherCard> dataSource) {
        return asinCache.get(dataSource);
    }

    private boolean hasPersistentCache(final DataSource<LauncherCard> dataSource) {
        return persistDedupingDatasources.contains(dataSource);
    }

    private void buildAsinCacheFromDataSource(final DataSource<LauncherCard> dataSource) {
        final List<LauncherCard> items = dataSource.getItems();
        if (items == null) {
            return;
        }

        // The new set replaces any earlier one, so registering the same source again resets its
        // ASINs.
        final Set<String> asins = new HashSet<>();
        for (final LauncherCard card : items) {
            final String asin = getAsinForCard(card);
            if (asin != null) {
                asins.add(asin);
            }
        }

        asinCache.put(dataSource, asins);
    }

    /**
     * Returns true only when the ASIN was new to the source's set, which is what makes the callers
     * notify update listeners.
     */
    private boolean onCardAdded(final DataSource<LauncherCard> dataSource, final LauncherCard card) {
        if (asinCache.get(dataSource) == null) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Invalid DataSource passed in onCardAdded");
            }
            return false;
        }

        final String asin = getAsinForCard(card);

        if (asin != null) {
            // The containment check must come before the add below, so only ASINs new to the set
            // are written to storage and repeated additions don't rewrite preferences.
            if (hasPersistentCache(dataSource) && !asinCache.get(dataSource).contains(asin)) {
                saveAsinToPersistentCache(asin, dataSourceToTarget(dataSource));
            }

            return asinCache.get(dataSource).add(asin);
        }

        return false;
    }

    private boolean onCardRemoved(final DataSource<LauncherCard> dataSource, final LauncherCard card) {
        if (asinCache.get(dataSource) == null) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Invalid DataSource passed in onCardRemoved");
            }
            return false;
        }

        // Don't remove any asins in persistent caches
        if (hasPersistentCache(dataSource)) {
            return false;
        }

        // Returns true only if the ASIN was present; a null ASIN or an unknown one returns false.
        return asinCache.get(dataSource).remove(getAsinForCard(card));
    }

    /**
     * Synchronize the set of asins currently in `dataSource` with the set in the
     * persistent cache, updating the persistent cache
     * @param dataSource A DataSource to derive asins from and sync in storage
     */
    private void syncWithPersistentCache(final DataSource<LauncherCard> dataSource) {
        // A source added while its items were null has no cache entry, so there is nothing to sync.
        if (asinCache.get(dataSource) == null) {
            return;
        }
        // Persisted keys include the account id, so each account keeps its own ASIN history.
        final String accountId = mapCache.getAccountId();
        if (accountId == null) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "No account id found, not syncing with persistent cache");
            }
            return;
        }

        final String key = getFilterPersistentCacheKey(accountId, dataSourceToTarget(dataSource));
        // A key that was never written reads as an empty set, so the first sync stores only the
        // source's current ASINs.
        final Set<String> persistedAsins = sharedPrefs.getStringSet(key, Collections.<String> emptySet());
        final Set<String> updatedAsins = new HashSet<>();
        // One timestamp is shared by every ASIN the source currently holds.
        final long currentTime = System.currentTimeMillis();

        // Persist current asins in datasource
        for (final String asin : asinCache.get(dataSource)) {
            updatedAsins.add(buildCacheString(asin, currentTime));
        }

        // Add persisted asins to the datasource since they may not exist yet
        for (final String cacheString : persistedAsins) {
            final String asin = getAsinFromCacheString(cacheString);
            final long createTime = getCreateTimeFromCacheString(cacheString);
            // A zero time marks an unparsable entry; for age, the TTL is 129,600,000 ms, so an
            // entry stamped 1,000 read at 129,601,001 is 129,600,001 ms old and is dropped.
            if (asin == null || createTime == 0
                    || asinCache.get(dataSource).contains(asin)
                    || currentTime - createTime > ASIN_TTL_MS) {
                // Wrong format or exist/expired asins are skipped
                continue;
            }
            // Kept entries retain their original timestamp, so merging them does not extend their
            // expiry.
            updatedAsins.add(cacheString);
            asinCache.get(dataSource).add(asin);
        }

        // The stored set is overwritten with the rebuilt one, so expired, malformed and duplicate
        // entries disappear from storage.
        commitPreferenceEdit(sharedPrefs.edit().putStringSet(key, updatedAsins));
    }

    /**
     * Save asin and create timestamp string to persistent cache
     * @param asin  asin
     * @param target    target tag indicating data source
     */
    private void saveAsinToPersistentCache(final String asin, final String target) {
        final String accountId = mapCache.getAccountId();
        if (accountId == null) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "No account id found, not saving to persistent cache");
            }
            return;
        }

        final String key = getFilterPersistentCacheKey(accountId, target);
        final Set<String> values = sharedPrefs.getStringSet(key, Collections.<String> emptySet());
        // The returned set is copied before adding, as sets returned by getStringSet must not be
        // modified in place; older entries stay, and pruning happens only during a sync.
        final Set<String> updatedValues = new HashSet<>(values);
        updatedValues.add(buildCacheString(asin, System.currentTimeMillis()));
        commitPreferenceEdit(sharedPrefs.edit().putStringSet(key, updatedValues));
    }

    /**
     * Get SharedPreference key based on accountID and datasource target tag
     * @param accountId Account Id
     * @param target    target tag indicating data source
     * @return  String key
     */
    private static String getFilterPersistentCacheKey(final String accountId, final String target) {
        // For account a1 and target t the key is a1_t_dedup_filter_persistent_cache_key.
        return accountId + "_" + target + "_dedup_filter_persistent_cache_key";
    }

    /**
     * Construct cache string with its asin & create time
     * @param asin  asin
     * @param createTime    create time of asin
     * @return  cache string like: asin + "-" + createTime
     */
    private static String buildCacheString(final String asin, final long createTime) {
        // An ASIN X created at time 5000 is stored as X-5000.
        return asin + "-" + createTime;
    }

    /**
     * @param cacheString   cache string stored in persistent cache
     * @return  asin or null if the format is incorrect
     */
    private static String getAsinFromCacheString(final String cacheString) {
        final String asin;
        try {
            // Takes the text before the first hyphen; for X-5000 that is X.
            asin = cacheString.split("-")[0];
        } catch (Exception e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, String.format("Wrong format cache string to get asin: %s", cacheString));
            }
            return null;
        }

        return asin;
    }

    /**
     * @param cacheString   cache string stored in persistent cache
     * @return  create time or 0 if the format is incorrect
     */
    private static long getCreateTimeFromCacheString(final String cacheString) {
        final long createTime;
        try {
            String[] array = cacheString.split("-");
            // Parses the second hyphen-separated part; a missing part or a non-number reaches the
            // catch and yields 0, which the sync treats as malformed.
            createTime = Long.valueOf(array[1]);
        } catch (Exception e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, String.format("Wrong format cache string to get create time: %s", cacheString));
            }
            return 0;
        }
        return createTime;
    }

    @Override
    public ReasonCode getReasonCode() {
        // Cards this filter rejects are reported as unserved because of duplication.
        return ReasonCode.DUPLICATE;
    }

    /**
     * Keeps each source's ASIN set in step with its items and notifies update listeners only when
     * a set changes.
     */
    private final class DedupingFilterDataSourceListener implements DataSource.DataSourceListener<LauncherCard> {
        @Override
        public void onReloaded(final DataSource<LauncherCard> dataSource, final List<LauncherCard> oldItems, final List<LauncherCard> newItems) {
            if (asinCache.get(dataSource) == null) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Invalid DataSource passed in onReloaded");
                }
                return;
            }
            // Snapshot taken before any change so the final set can be compared with it.
            final Set<String> oldAsins = Collections.unmodifiableSet(new HashSet<>(asinCache.get(dataSource)));

            // Every old card is removed before any new card is added, so an ASIN present in both
            // lists ends up in the set; for persisted sources the removals do nothing.
            if (oldItems != null) {
                for (final LauncherCard card : oldItems) {
                    onCardRemoved(dataSource, card);
                }
            }
            if (newItems != null) {
                for (final LauncherCard card : newItems) {
                    onCardAdded(dataSource, card);
                }
            }

            final Set<String> currentAsins = Collections.unmodifiableSet(new HashSet<>(asinCache.get(dataSource)));
            // If a reload swaps cards but the set goes from {X} to {X} again, no notification is
            // sent.
            if (!oldAsins.equals(currentAsins)) {
                notifyFilterUpdateListeners();
            }
        }

        @Override
        public void onAdded(final DataSource<LauncherCard> dataSource, final LauncherCard card, final int index) {
            if (onCardAdded(dataSource, card)) {
                notifyFilterUpdateListeners();
            }
        }

        @Override
        public void onRemoved(final DataSource<LauncherCard> dataSource, final LauncherCard card, final int index) {
            if (onCardRemoved(dataSource, card)) {
                notifyFilterUpdateListeners();
            }
        }

        @Override
        public void onUpdated(final DataSource<LauncherCard> dataSource,
                final LauncherCard oldCard,
                final LauncherCard newCard,
                final int oldIndex,
                final int newIndex) {
            // Both steps run before the check, so one notification covers a removal, an addition
            // or both.
            final boolean cardRemoved = onCardRemoved(dataSource, oldCard);
            final boolean cardAdded = onCardAdded(dataSource, newCard);
            if (cardRemoved | cardAdded) {
                notifyFilterUpdateListeners();
            }
        }
    }
}
