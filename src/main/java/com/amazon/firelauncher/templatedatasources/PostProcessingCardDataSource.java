package com.amazon.firelauncher.templatedatasources;

import android.util.SparseIntArray;

import com.amazon.firelauncher.utils.InconsistencyDiagnostics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Abstract class that monitors a wrapped {@link DataSource} for changes and processes those changes with {@link #processCard}.
 */
public abstract class PostProcessingCardDataSource extends DecoratedDataSource<LauncherCard> {
    /**
     * Listeners registered on this source; events are re-dispatched here with filtered indexes
     * instead of the wrapped source's indexes.
     */
    protected final DataSourceNotifier<LauncherCard> notifier = new DataSourceNotifier<>();
    private final DataSourceListener<LauncherCard> listener = new IndexUpdater();
    private final AtomicBoolean isInitialized = new AtomicBoolean(false);
    private final List<LauncherCard> cards = new ArrayList<>();
    /**
     * Maps a position in cards to the wrapped source's position. If the wrapped source holds 3
     * cards and processCard drops the one at 1, cards is [p0, p2] and this holds {0→0, 1→2}.
     */
    private final SparseIntArray indexTranslation = new SparseIntArray();
    /**
     * Live read-only view of cards, so it changes whenever cards is rebuilt; callers needing a
     * snapshot must copy it first.
     */
    private final List<LauncherCard> cardsExternal = Collections.unmodifiableList(cards);
    //Mirrors cards.size() so peekCount can read it without touching the list
    private final AtomicInteger cardCount = new AtomicInteger(0);

    PostProcessingCardDataSource(final DataSource<LauncherCard> wrapped) {
        super(wrapped);

        InconsistencyDiagnostics.log(this, "ctor, target: " + InconsistencyDiagnostics.getTargetId(this));
        InconsistencyDiagnostics.log(this, " - wraps " + InconsistencyDiagnostics.identity(wrapped));
    }

    protected void init() {
        // compareAndSet makes a second init call a no-op, so the listener is registered only once.
        if (isInitialized.compareAndSet(false, true)) {
            super.registerListener(listener);
            // If the wrapped source is not ready yet, cards stays empty until the wrapped source
            // sends a notification to the listener.
            if (super.isInitialized()) {
                reIndex();
            }
        }
    }

    /**
     * Reruns the {@link #processCard(LauncherCard)} method for each card in the wrapped DataSource. Then repopulates the cards list
     * with all the processed cards that are returned.
     */
    public void processDataChange() {
        // The copy must be taken before reIndex, because cardsExternal is a view of the same list
        // that reIndex clears.
        List<LauncherCard> old = Collections.unmodifiableList(new ArrayList<>(cards));
        reIndex();
        // Sent as a full reload even if processing changed nothing.
        notifier.notifyReloaded(this, old, cardsExternal);
    }

    /**
     * Rebuild the list of launcher cards and the index translation slots
     */
    private void reIndex() {
        // Rebuilds from scratch on every call, so each event costs one processCard call per
        // wrapped card.
        int oldCount = cards.size();
        cards.clear();
        indexTranslation.clear();
        for (int position = 0; position < super.getCount(); position++) {
            LauncherCard card = processCard(super.getItem(position));
            if (card != null) {
                // If the child implementation does not filter out the card and
                // execution reaches this point rely upon indexTranslation to
                // align the postprocessed card with the underlying card
                indexTranslation.append(cards.size(), position);
                cards.add(card);
            }
        }
        InconsistencyDiagnostics.logStack(this, "card count: " + oldCount + " -> " + cards.size());
        // Updated last, so peekCount keeps showing the previous count while the rebuild is
        // running.
        cardCount.set(cards.size());
    }

    @Override
    public boolean isInitialized() {
        return isInitialized.get() && super.isInitialized();
    }

    @Override
    public void tearDown() {
        if (isInitialized.compareAndSet(true, false)) {
            super.tearDown();
            List<LauncherCard> old = Collections.unmodifiableList(new ArrayList<>(cards));
            cards.clear();
            indexTranslation.clear();
            cardCount.set(0);
            notifier.notifyReloaded(this, old, cardsExternal);
        }
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public int peekCount() {
        return cardCount.get();
    }

    @Override
    public boolean peekEmpty() {
        return (cardCount.get() < 1);
    }

    @Override
    public LauncherCard getItem(final int index) throws IndexOutOfBoundsException {
        return cards.get(index);
    }

    @Override
    public List<LauncherCard> getItems() {
        return cardsExternal;
    }

    /**
     * Sets the given {@code card} at {@code index} in the <i>wrapped</i> DataSource
     *
     * @param index the index desired
     * @param card the new card
     * @return the card in the underlying data source that was being replaced
     * @throws IndexOutOfBoundsException if {@code index} does not match a card in this DataSource
     */
    @Override
    public LauncherCard setItem(final int index, final LauncherCard card) throws IndexOutOfBoundsException {
        // Index is a position in this filtered list, not in the wrapped one; a missing key means
        // no such visible card.
        int translatedIndex = indexTranslation.get(index, -1);
        if (translatedIndex == -1) {
            throw new IndexOutOfBoundsException("Cannot set card at unknown position");
        }
        return super.setItem(translatedIndex, card);
    }

    /**
     * Removes the card at {@code index} from the <i>wrapped</i> DataSource
     *
     * @param index the index desired
     * @return the card removed from the underlying data source
     * @throws IndexOutOfBoundsException if {@code index} does not match a card in this DataSource
     */
    @Override
    public LauncherCard removeItem(final int index) throws IndexOutOfBoundsException {
        int translatedIndex = indexTranslation.get(index, -1);
        if (translatedIndex == -1) {
            throw new IndexOutOfBoundsException("Cannot remove card at unknown position");
        }
        return super.removeItem(translatedIndex);
    }

    @Override
    public void registerListener(DataSourceListener<LauncherCard> listener) {
        notifier.registerListener(listener);
    }

    @Override
    public void unregisterListener(DataSourceListener<LauncherCard> listener) {
        notifier.unregisterListener(listener);
    }

    @Override
    public int getListenerCount() {
        return notifier.getListenerCount();
    }

    /**
     * Runs a {@link LauncherCard} that has been changed in the wrapped DataSource through a
     * processing step.
     *
     * This should be done non-destructively, the <i>wrapped</i> DataSource should not be modified in any step.
     * If a caller wishes to modify the wrapped data source, use {@link PostProcessingCardDataSource#setItem} or
     * {@link PostProcessingCardDataSource#removeItem}
     * @param card the <i>unprocessed</i> card that has been added or changed in the wrapped DataSource
     * @return the <i>processed</i> version of the card, or {@code null} to leave it out
     */
    protected abstract LauncherCard processCard(LauncherCard card);

    /**
     * Called when a card is being removed from this DataSource and {@code card} is the removed card.  The default
     * implementation of this method does nothing.  It is up to the subclass to override this method if there is logic
     * necessary when a card is removed.
     *
     * @param card The card that is being removed from the underlying data source.
     */
    protected void processCardRemoval(LauncherCard card) {
    }

    /**
     * Updates the list of launcher cards and the index translation array when the sourceDataSource reloads, or
     * cards are added/removed/changed.
     */
    private final class IndexUpdater implements DataSourceListener<LauncherCard> {
        // The outer data source, reported to listeners as the origin of notifications
        final DataSource<LauncherCard> thisDataSource = PostProcessingCardDataSource.this;

        @Override
        public void onReloaded(DataSource<LauncherCard> dataSource, List<LauncherCard> oldList, List<LauncherCard> newList) {
            List<LauncherCard> old = Collections.unmodifiableList(new ArrayList<>(cards));
            reIndex();
            // Do not use the newList provided by the original dispatch of the source
            // After the translated list of cards(cards property) is built, provide the listeners
            // with a view of the newly loaded list
            notifier.notifyReloaded(thisDataSource, old, cardsExternal);
        }

        @Override
        public void onAdded(DataSource<LauncherCard> dataSource, LauncherCard item, int index) {
            // Rebuild first: the added card exists in cards only after reIndex, and may not appear
            // at all if processCard drops it.
            reIndex();
            int filteredIndex = findCard(item);
            if (filteredIndex != -1) {
                // Not forwarded when processCard filtered the new card out, since it is not
                // visible through this source.
                notifier.notifyAdded(thisDataSource, item, filteredIndex);
            }
        }

        @Override
        public void onUpdated(DataSource<LauncherCard> dataSource, LauncherCard oldItem, LauncherCard newItem, int oldIndex, int newIndex) {
            //Find the old card before the reIndex()
            int beforeFilteredIndex = findCard(oldItem);
            reIndex(); //reIndex() being called before the notifer.notify calls are made to ensure that external cardlist are set before those notifications are made
            int afterFilteredIndex = findCard(newItem);

            if(oldItem instanceof DecoratedDataSource)
                InconsistencyDiagnostics.log(((DecoratedDataSource) oldItem).unwrap(), "onUpdated, old item: " + oldItem.getCardId());
            if(newItem instanceof DecoratedDataSource)
                InconsistencyDiagnostics.log(((DecoratedDataSource) newItem).unwrap(), "onUpdated, new item: " + newItem.getCardId());

            // Visibility may change across an update: visible before and after is an update, only
            // after is an add, only before is a remove, and neither sends nothing.
            if (beforeFilteredIndex != -1 && afterFilteredIndex != -1) {
                if ("CONTINUE".equals(oldItem.getCardId()) || "CONTINUE".equals(newItem.getCardId())) {
                    InconsistencyDiagnostics.logStack(this, "notifyUpdated being called for Continue card, beforeIndex: " + beforeFilteredIndex + ", afterIndex: " + afterFilteredIndex);
                }
                notifier.notifyUpdated(thisDataSource, oldItem, newItem, beforeFilteredIndex, afterFilteredIndex);
            } else if (afterFilteredIndex != -1) {
                notifier.notifyAdded(thisDataSource, newItem, afterFilteredIndex);
            } else if (beforeFilteredIndex != -1) {
                if ("CONTINUE".equals(oldItem.getCardId())) {
                    InconsistencyDiagnostics.logStack(this, "notifyRemoved being called for Continue card, beforeIndex: " + beforeFilteredIndex);
                }
                notifier.notifyRemoved(thisDataSource, oldItem, beforeFilteredIndex);
            }
        }

        @Override
        public void onRemoved(DataSource<LauncherCard> dataSource, LauncherCard item, int index) {
            // Looked up before reIndex, because the removed card is gone from cards afterwards.
            int filteredIndex = findCard(item);
            reIndex();
            if (filteredIndex != -1) {
                // Subclasses hear of removals only for cards that were visible through this
                // source.
                processCardRemoval(item);
                notifier.notifyRemoved(thisDataSource, item, filteredIndex);
            }
        }

        /**
         * Find a {@code card} in the list of cards
         *
         * @param card The card to find
         * @return The index of the card or {@code -1} if not found
         */
        private int findCard(LauncherCard card) {
            if (card != null) {
                for (int i = 0; i < cards.size(); i++) {
                    if (sameCards(card, cards.get(i)))
                        return i;
                }
            }
            return -1;
        }

        /**
         * Cards match by producer id and card id, not by reference, so a replaced card object with
         * the same ids is still found.
         */
        private boolean sameCards(LauncherCard lc1, LauncherCard lc2) {
            return ((lc1 != null && lc2 != null) &&
                    ((lc1.getProducerId().equals(lc2.getProducerId())) && lc1.getCardId().equals(lc2.getCardId()))
            );
        }

    }
}
