/*
 * Keeps an up-next card list fed by two inputs. The first is cards delivered for this source's
 * target through setCards. The second is change events from another source, received through the
 * inner DataSourceListener and screened by the subclass's shouldProcessCard. Cards are found by
 * CardKey through findCurrentPosition, so a card arriving from both inputs takes one slot. A
 * composite filtering strategy calls processBasedOnFilter whenever its filter set changes, but
 * only after init has registered the listener.
 */
package com.amazon.firelauncher.templatedatasources;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.consumer.CardConsumerClient;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.channels.ContentChannels;
import com.amazon.firelauncher.channels.filters.CompositeFilteringStrategy;
import com.amazon.firelauncher.channels.filters.FilterSetChangeListener;
import com.amazon.firelauncher.channels.filters.SharedPrefDeliveriesFilteringStrategy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Base class for Continue and Explore sources
 *
 * By default cards are filtered with the For You channel strategy combined
 * with a {@link SharedPrefDeliveriesFilteringStrategy}.
 */
public abstract class BaseUpNextDataSource extends CardDataSource {
    protected final Context context;
    CompositeFilteringStrategy filteringStrategy;

    private final String tag;

    final FilterSetChangeListener filterSetChangeListener = new FilterSetChangeListener() {
        @Override
        public void onFilterSetChanged() {
            processBasedOnFilter();
        }
    };

    BaseUpNextDataSource(final String tag, final CardConsumerClient cardClient,
            final LauncherCardFactory launcherCardFactory,
            final String targetId, final Comparator<LauncherCard> cardComparator,
            final CompositeFilteringStrategy compositeFilteringStrategy,
            final Context context,
            final int initialLoadCountLimit) {
        super(cardClient, launcherCardFactory, targetId, cardComparator, context, initialLoadCountLimit);
        this.tag = tag;
        this.filteringStrategy = compositeFilteringStrategy;
        this.context = context;
    }

    protected BaseUpNextDataSource(final String tag, final CardConsumerClient cardClient,
                                   final LauncherCardFactory launcherCardFactory,
                                   final String targetId, final Comparator<LauncherCard> cardComparator,
                                   final Context context, final int initialLoadCountLimit) {
        // The default strategy combines the For You channel strategy with a shared-preferences
        // deliveries strategy.
        this(tag, cardClient, launcherCardFactory, targetId, cardComparator,
                new CompositeFilteringStrategy(ContentChannels.FOR_YOU.getFilteringStrategy(),
                        new SharedPrefDeliveriesFilteringStrategy()), context, initialLoadCountLimit);
    }

    protected void init() {
        // Until a subclass calls this, changes to the filter set do not trigger
        // processBasedOnFilter.
        filteringStrategy.registerListener(filterSetChangeListener);
    }

    /**
     * Replaces the cards targeted at this source with the given cards.
     * An existing card with the same key is only replaced if the new card compares lower.
     * @param cards the new cards
     */
    @Override
    protected void setCards(final List<LauncherCard> cards) {
        // Loops over a snapshot because removeItem changes the live list during the loop.
        final ArrayList<LauncherCard> itemsSnapshot = new ArrayList<>(getItems());

        // remove all the items that are for us
        for (final LauncherCard card : itemsSnapshot) {
            // Only cards whose target equals targetId are removed. Cards added through the
            // listener keep their slots, so a new card with the same key is compared against them
            // instead of added.
            if (targetId.equals(card.getTarget())) {
                // The position is looked up again by key because each earlier removal shifts the
                // indices.
                removeItem(findCurrentPosition(new CardKey(card)));
            }
        }

        // now add all the new items, or update them as necessary.
        for (final LauncherCard newCard : cards) {
            // insert if not found
            int index = findCurrentPosition(new CardKey(newCard));
            if (index == -1) {
                addItem(newCard);
            } else {
                // The held card is replaced only when the comparator puts the new one first. A tie
                // keeps the held card, and a repeated key within the cards list is compared
                // against the first copy just added.
                if (cardComparator.compare(newCard, getItem(index)) < 0) {
                    setItem(index, newCard);
                }
            }
        }
    }

    //////////////////////////////////////////////
    // listener to interact with the data source

    protected class DataSourceListener implements DataSource.DataSourceListener<LauncherCard> {
        @Override
        public void onReloaded(final DataSource<LauncherCard> source, final List<LauncherCard> oldData, final List<LauncherCard> newData) {
            // Collect only the cards this source actually dropped or took, so the reload
            // notification reflects its own list rather than the upstream one.
            final List<LauncherCard> oldCards = new ArrayList<>();
            final List<LauncherCard> newCards = new ArrayList<>();

            // remove old cards
            for (final LauncherCard cardToRemove : oldData) {
                if (!shouldProcessCard(cardToRemove)) continue;
                final int index = findCurrentPosition(new CardKey(cardToRemove));
                // An old card this source does not hold is skipped and never reported.
                if (index != -1) {
                    oldCards.add(getItem(index));
                    removeItem(index);
                }
            }

            // add the new cards
            for (final LauncherCard cardToAdd : newData) {
                if (!shouldProcessCard(cardToAdd)) continue;
                final int index = findCurrentPosition(new CardKey(cardToAdd));
                if (index == -1) {
                    newCards.add(cardToAdd);
                    BaseUpNextDataSource.this.addItem(cardToAdd);
                } else {
                    oldCards.add(getItem(index));
                    newCards.add(cardToAdd);
                    setItem(index, cardToAdd);
                }
            }

            notifyOnReloaded(oldCards, newCards);

            logEvent("onReloaded");
        }

        @Override
        public void onAdded(final DataSource<LauncherCard> source, final LauncherCard item, final int index) {
            if (shouldProcessCard(item)) {
                addItem(item);
            }

            logEvent("onAdded");
        }

        @Override
        public void onRemoved(final DataSource<LauncherCard> source, final LauncherCard item, final int index) {
            if (shouldProcessCard(item)) {
                final int currentIndex = findCurrentPosition(new CardKey(item));
                if (currentIndex == -1) {
                    // Returns before logging when the card is not held.
                    return;
                }

                removeItem(currentIndex);
            }

            logEvent("onRemoved");
        }

        @Override
        public void onUpdated(final DataSource<LauncherCard> source, final LauncherCard oldItem, final LauncherCard newItem, final int oldIndex, final int newIndex) {
            // Four cases: if both cards pass, the held card is replaced in place, or the new one
            // is added if none is held. If only the old card passes, it is removed. If only the
            // new card passes, it is added. If neither passes, nothing changes.
            if (shouldProcessCard(oldItem) && shouldProcessCard(newItem)) {
                final int currentIndex = findCurrentPosition(new CardKey(oldItem));

                if (currentIndex == -1) {
                    addItem(newItem);
                } else {
                    setItem(currentIndex, newItem);
                }
            } else if (shouldProcessCard(oldItem)) {
                final int currentIndex = findCurrentPosition(new CardKey(oldItem));
                if (currentIndex != -1) {
                    removeItem(currentIndex);
                }
            } else if (shouldProcessCard(newItem)) {
                addItem(newItem);
            }

            logEvent("onUpdated");
        }
    }

    private void logEvent(final String event) {
        // Logs the size after the event has been applied; a zero count is logged as having no
        // up-next item.
        if (getCount() > 0) {
            if (FireLog.isLoggable(tag, Log.DEBUG))
                FireLog.d(tag, "Internal data source " + event + ": UpNext size now is " + getCount());
        } else {
            if (FireLog.isLoggable(tag, Log.DEBUG))
                FireLog.d(tag, "Internal data source " + event + ": No up next item");
        }
    }

    //////////////////////////////////////////////
    // inner methods

    /**
     * Reprocesses the cards based on the current filter.
     * Called whenever the filter set changes.
     */
    public abstract void processBasedOnFilter();

    /**
     * Continue and Explore cards have specific filters
     *
     * @param cardToProcess LauncherCard to filter
     * @return Whether this card should be processed
     */
    protected abstract boolean shouldProcessCard(LauncherCard cardToProcess);
}
