package com.amazon.firelauncher.channels.filters;

import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.appsgrid.deliveries.CardAsinExtractor;
import com.amazon.firelauncher.appsgrid.deliveries.CardExtraAsinExtractor;
import com.amazon.firelauncher.appsgrid.deliveries.CardIdPatternCardAsinExtractor;
import com.amazon.firelauncher.appsgrid.deliveries.PrioritizedAsinExtractor;
import com.amazon.firelauncher.metrics.viewability.UnservedAdSource;
import com.amazon.firelauncher.templatedatasources.CardKey;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.FilterUpdateListener;
import com.amazon.firelauncher.templatedatasources.Filterable;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Filters out cards whose ASIN matches the ASIN of a card with the prioritized target
 * in the given data source. Cards with the prioritized target are always allowed.
 */
public class PrioritizedCompositeDataSourceDedupingFilter implements Filterable.Filter<LauncherCard>, UnservedAdSource {
    /**
     * Tag used for the duplicate-filtering log in shouldAllow.
     */
    private static final String TAG = FireLog.getTag(PrioritizedCompositeDataSourceDedupingFilter.class);
    // ASINs of the cards with the prioritized target in the data source, kept up to date by the data source listener.
    private final Set<String> prioritizedAsins = new HashSet<>();
    // Number of prioritized cards holding each ASIN, so a shared ASIN stays until its last card goes.
    private final Map<String, Integer> prioritizedAsinCounts = new HashMap<>();
    private final DataSource.DataSourceListener<LauncherCard> dataSourceListener = new DedupingFilterDataSourceListener();
    // Set of registered listeners. Listeners are notified when the prioritized ASINs change
    // so as to refresh data feed accordingly.
    private final Set<FilterUpdateListener> filterUpdateListeners = new CopyOnWriteArraySet<>();
    // If a card has the target, we should prioritize it and in turn, dedupe the cards of other targets whose asins matches with it.
    private final String prioritizedTarget;
    private final CardAsinExtractor cardAsinExtractor;

    /**
     * Takes the ASIN extractor as a parameter so another extraction rule can be supplied. The set
     * is seeded from the items the data source already holds, and later changes arrive through the
     * listener. Both the target and the source must be given before any card is checked.
     */
    PrioritizedCompositeDataSourceDedupingFilter(final String prioritizedTarget,
                                                 final DataSource<LauncherCard> prioritizedTargetDataSource,
                                                 final CardAsinExtractor cardAsinExtractor) {
        this.prioritizedTarget = prioritizedTarget;
        this.cardAsinExtractor = cardAsinExtractor;
        // if registered data source contains items already, add them to asins
        updatePrioritizedAsinCounts(prioritizedTargetDataSource.getItems(), 1);
        prioritizedAsins.addAll(prioritizedAsinCounts.keySet());
        prioritizedTargetDataSource.registerListener(dataSourceListener);
    }

    /**
     * Constructor.
     * @param prioritizedTarget A target by which to select which cards' ASINs take priority
     * @param prioritizedTargetDataSource Source of items for this filter
     */
    public PrioritizedCompositeDataSourceDedupingFilter(final String prioritizedTarget, final DataSource<LauncherCard> prioritizedTargetDataSource) {
        this(prioritizedTarget,
                prioritizedTargetDataSource,
                new PrioritizedAsinExtractor(new CardExtraAsinExtractor(), new CardIdPatternCardAsinExtractor()));
    }

    /**
     * Checks run in this order: null card, then prioritized target, then ASIN. A prioritized card
     * is therefore allowed even though its own ASIN is in the prioritized set.
     */
    @Override
    public boolean shouldAllow(final LauncherCard card) {
        // Null cards are simply allowed.
        if (card == null) {
            return true;
        }
        if (isPrioritizedCard(card)) {
            return true;
        }
        // The set never holds null, because null ASINs are skipped when it is filled. A card
        // whose ASIN cannot be extracted therefore always passes.
        if (prioritizedAsins.contains(getAsinForCard(card))) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("Filtering out card %s for duplicate", new CardKey(card)));
            }
            return false;
        }
        // Card isn't/doesn't come from the prioritized data source. And it's ASIN is not
        //  in the prioritized data source, so it is a candidate to be displayed.
        return true;
    }

    @Override
    public ReasonCode getReasonCode() {
        // Reported as the reason for every card this filter drops.
        return ReasonCode.DUPLICATE;
    }

    /**
     * Registers a {@link FilterUpdateListener} to be notified when the prioritized ASINs change, allowing
     * the Filterable to refresh its data source.
     */
    public void registerUpdateListener(FilterUpdateListener filterUpdateListener) {
        filterUpdateListeners.add(filterUpdateListener);
    }

    /**
     * Unregisters a {@link FilterUpdateListener}
     */
    public void unregisterUpdateListener(FilterUpdateListener filterUpdateListener) {
        filterUpdateListeners.remove(filterUpdateListener);
    }

    /**
     * Notifies each registered listener that this filter's filtration behavior has changed
     */
    private void notifyFilterUpdateListeners() {
        // CopyOnWriteArraySet iterates over a snapshot, so a listener may unregister itself inside
        // onUpdate without a ConcurrentModificationException.
        for (final FilterUpdateListener callback : filterUpdateListeners) {
            callback.onUpdate();
        }
    }

    /**
     * Returns the ASIN associated with a card.
     * @param card the card
     * @return the cards ASIN
     */
    private String getAsinForCard(final LauncherCard card) {
        if (card == null) return null;
        return cardAsinExtractor.getCardAsin(card);
    }

    /**
     * Determines if a card is a prioritized card.
     * @param card the card
     * @return true if prioritized, false if not.
     */
    private boolean isPrioritizedCard(final LauncherCard card) {
        // TextUtils.equals counts two nulls as equal. With a null prioritizedTarget, every card
        // with a null target is prioritized.
        return TextUtils.equals(card.getTarget(), prioritizedTarget);
    }

    /**
     * Called when any change to data is called. Updates the asins from prioritized target card items.
     *  If any change in prioritized target card items, return true.
     * @param oldData Old data in data source
     * @param newData New data after the change
     * @return true if some change in prioritized target asins, false if nothing has changed.
     */
    private boolean onDataUpdated(List<LauncherCard> oldData, List<LauncherCard> newData) {
        // Per-ASIN counts of prioritized cards are updated from the old and new data. Changes to cards with
        // other targets never notify listeners. Example: an update replacing a prioritized card
        // with ASIN A by one with ASIN B gives old {A} and new {B}, so A is removed, B is added,
        // and the method returns true.
        final Set<String> oldAsinSet = new HashSet<>(prioritizedAsins);
        updatePrioritizedAsinCounts(oldData, -1);
        updatePrioritizedAsinCounts(newData, 1);
        final Set<String> newAsinSet = new HashSet<>(prioritizedAsinCounts.keySet());
        // nothing new
        if (Objects.equals(oldAsinSet, newAsinSet)) {
            return false;
        }
        prioritizedAsins.removeAll(oldAsinSet);
        prioritizedAsins.addAll(newAsinSet);
        return true;
    }

    private void updatePrioritizedAsinCounts(List<LauncherCard> cards, int delta) {
        if (cards == null) {
            return;
        }
        for (LauncherCard card : cards) {
            if (isPrioritizedCard(card)) {
                final String asin = getAsinForCard(card);
                if (asin != null) {
                    final Integer count = prioritizedAsinCounts.get(asin);
                    final int updated = (count == null ? 0 : count) + delta;
                    if (updated > 0) {
                        prioritizedAsinCounts.put(asin, updated);
                    } else {
                        prioritizedAsinCounts.remove(asin);
                    }
                }
            }
        }
    }


    /**
     * A null list gives an empty set. Only cards with the prioritized target and a non-null ASIN
     * count, and duplicate ASINs collapse into one entry.
     */
    private Set<String> getPrioritizedAsinsFromCards(List<LauncherCard> cards) {
        if (cards == null) {
            return Collections.emptySet();
        }
        final Set<String> prioritizedAsins = new HashSet<>(cards.size());
        for (LauncherCard card : cards) {
            if(isPrioritizedCard(card)) {
                final String asin = getAsinForCard(card);
                if (asin != null) {
                    prioritizedAsins.add(asin);
                }
            }
        }
        return prioritizedAsins;
    }

    /**
     * Every event is turned into an old/new list pair, so all four events share onDataUpdated.
     * Listeners are notified only when the prioritized ASINs changed.
     */
    private final class DedupingFilterDataSourceListener implements DataSource.DataSourceListener<LauncherCard> {

        @Override
        public void onReloaded(DataSource<LauncherCard> dataSource, List<LauncherCard> oldData, List<LauncherCard> newData) {
            if (onDataUpdated(oldData, newData)) {
                notifyFilterUpdateListeners();
            }
        }

        @Override
        public void onAdded(DataSource<LauncherCard> dataSource, LauncherCard item, int position) {
            // An add is treated as going from nothing to the single item. A remove at 185 is the
            // reverse.
            if (onDataUpdated(Collections.emptyList(), Collections.singletonList(item))) {
                notifyFilterUpdateListeners();
            }
        }

        @Override
        public void onRemoved(DataSource<LauncherCard> dataSource, LauncherCard item, int position) {
            if(onDataUpdated(Collections.singletonList(item), Collections.emptyList())) {
                notifyFilterUpdateListeners();
            }
        }

        @Override
        public void onUpdated(DataSource<LauncherCard> dataSource, LauncherCard beforeItem, LauncherCard afterItem, int beforePosition, int afterPosition) {
            if(onDataUpdated(Collections.singletonList(beforeItem), Collections.singletonList(afterItem))) {
                notifyFilterUpdateListeners();
            }
        }
    }
}
