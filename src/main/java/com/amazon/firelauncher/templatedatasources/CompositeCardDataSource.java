/*
 * Merges the cards of several component DataSources into one list, sorted by the given comparator
 * and then by producer ID and card ID. Each card is wrapped in a ComponentCard that records its
 * source. A single listener on every component keeps the merged list in step by binary search and
 * re-emits each event with merged indexes. setItem and removeItem are routed back to the owning
 * component, while addItem is refused. Filters are stored here and pushed to each component,
 * wrapped so they see ComponentCards.
 */
package com.amazon.firelauncher.templatedatasources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.firecard.CardOrder;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A {@link DataSource} which aggregates cards from one or more component {@link DataSource}s.
 */
public class CompositeCardDataSource implements DataSource<LauncherCard> {
    private static final String TAG = FireLog.getTag(CompositeCardDataSource.class);

    private final List<DataSource<LauncherCard>> componentDataSources;
    private final List<ComponentCard> cards = new ArrayList<>();
    private final Comparator<LauncherCard> comparator;
    /**
     * Starts empty and is replaced only through setFilters.
     */
    private Set<Filter<LauncherCard>> filters = Collections.emptySet();

    private final DataSourceNotifier<LauncherCard> notifier = new DataSourceNotifier<>();
    /**
     * Every callback relies on cards staying sorted by this.comparator, since the binary searches
     * below assume that order.
     */
    private DataSourceListener<LauncherCard> componentDataSourceListener = new DataSourceListener<LauncherCard>() {
        @Override
        public void onAdded(@NonNull final DataSource<LauncherCard> dataSource, final LauncherCard addedItem, final int newIndex) {
            ComponentCard addedCard = new ComponentCard(addedItem, dataSource);

            //binarySearch returns an int < 0 if the item would be inserted in the list at insertionPoint
            int insertionPoint = Collections.binarySearch(cards, addedCard, comparator);
            if (insertionPoint < 0) {
                //this conversion changes back to an insertion point
                insertionPoint = -1 - insertionPoint;
            }
            cards.add(insertionPoint, addedCard);
            notifier.notifyAdded(CompositeCardDataSource.this, addedCard, insertionPoint);
        }

        @Override
        public void onRemoved(@NonNull final DataSource<LauncherCard> dataSource, final LauncherCard removedItem, final int removedIndex) {
            //binarySearch returns an int at or > 0 if the item is in the list
            int foundIndex = Collections.binarySearch(cards, new ComponentCard(removedItem, dataSource), comparator);
            ComponentCard removedCard = cards.remove(foundIndex);

            notifier.notifyRemoved(CompositeCardDataSource.this, removedCard, foundIndex);
        }

        @Override
        public void onUpdated(@NonNull final DataSource<LauncherCard> dataSource, final LauncherCard oldItem, final LauncherCard newItem,
                              final int oldIndex, final int newIndex) {
            //binarySearch returns an int at or > 0 if the item is in the list
            int oldFoundIndex = Collections.binarySearch(cards, new ComponentCard(oldItem, dataSource), comparator);
            ComponentCard oldCard = cards.remove(oldFoundIndex);
            ComponentCard newCard = new ComponentCard(newItem, dataSource);
            // The old card is removed before this search, so the new index counts positions in the
            // list without it. For example, in [a,b,c], b updated to sort after c has old index 1
            // and new index 2, computed in [a,c].
            int newFoundIndex = Collections.binarySearch(cards, newCard, comparator);

            //if binarySearch returns an int < 0, this conversion changes the negative return value
            //   to an insertion point
            if (newFoundIndex < 0) {
                newFoundIndex = -1 - newFoundIndex;
            }
            cards.add(newFoundIndex, newCard);

            notifier.notifyUpdated(CompositeCardDataSource.this, oldCard, newCard, oldFoundIndex, newFoundIndex);
        }

        @Override
        public void onReloaded(@NonNull final DataSource<LauncherCard> dataSource, @Nullable final List<LauncherCard> oldData, @NonNull final List<LauncherCard> newData) {
            // Taken before the rebuild and passed as oldData. A reload from any one component
            // rebuilds the list from all components.
            List<LauncherCard> defensiveCopy = new ArrayList<>(cards);
            rebuildComponentCards();

            //notify with an unmodifiable to prevent potentially dangerous changes to the internal list
            notifier.notifyReloaded(CompositeCardDataSource.this, defensiveCopy, Collections.unmodifiableList(cards));
        }
    };

    public CompositeCardDataSource(final Comparator<LauncherCard> comparator,
                                   @NonNull final DataSource<LauncherCard>... componentDataSources) {
        // The tiebreaks make the order total, so binary search lands on the exact card. Null IDs
        // sort first.
        this.comparator = new Comparator<LauncherCard>() {
            @Override
            public int compare(final LauncherCard left, final LauncherCard right) {
                int compare = comparator.compare(left, right);
                if (compare != 0) {
                    return compare;
                }

                //sort by producer ID, then by card ID
                compare = stringCompare(left.getProducerId(), right.getProducerId());
                if (compare != 0) {
                    return compare;
                }

                compare = stringCompare(left.getCardId(), right.getCardId());
                return compare;
            }

            private int stringCompare(final String left, final String right) {
                if (left == null && right == null) {
                    return 0;
                }
                if (left == null) {
                    return -1;
                }
                if (right == null) {
                    return 1;
                }
                return left.compareTo(right);
            }
        };

        // The merged list starts empty and fills only as components report through the listener.
        this.componentDataSources = Arrays.asList(componentDataSources);
        for (DataSource<LauncherCard> dataSource : componentDataSources) {
            dataSource.registerListener(componentDataSourceListener);
        }
    }

    @Override
    public void refreshItems() {
        // The merged list changes only when the components call back.
        for (DataSource dataSource : componentDataSources) {
            dataSource.refreshItems();
        }
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public int peekCount() {
        // Sums the components' peek counts, so this can differ from getCount.
        int peekCount = 0;
        for (DataSource<LauncherCard> dataSource : componentDataSources) {
            peekCount += dataSource.peekCount();
        }
        return peekCount;
    }

    @Override
    public boolean peekEmpty() {
        // With no components this returns true.
        for (DataSource<LauncherCard> dataSource : componentDataSources) {
            if (!dataSource.peekEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public LauncherCard getItem(final int position) throws IndexOutOfBoundsException {
        // The item returned is a ComponentCard.
        return cards.get(position);
    }

    @NonNull
    @Override
    public List<LauncherCard> getItems() {
        // A read-only view of the live list, so later changes show through it.
        return Collections.unmodifiableList(cards);
    }

    /**
     * This method is not supported.  Cards are sourced from and inserted into the component
     * {@link DataSource}s.  Calling this method throws an {@link UnsupportedOperationException}.
     */
    @Override
    public void addItem(final LauncherCard item) {
        throw new UnsupportedOperationException("CompositeCardDataSource can only source cards from its component DataSources");
    }

    /**
     * Finds the base card in its owning component with indexOf and sets the unwrapped new card
     * there. The return value is the old merged ComponentCard, not the component's result. The
     * merged list itself changes only when the component fires onUpdated.
     */
    @Override
    public LauncherCard setItem(final int index, LauncherCard card) throws IndexOutOfBoundsException {
        ComponentCard originalCard = cards.get(index);
        LauncherCard launcherCard = originalCard;
        DataSource dataSource = originalCard.dataSource;
        List<LauncherCard> cardList = dataSource.getItems();
        int foundIndex = cardList.indexOf(ComponentCard.unwrap(originalCard));
        if (foundIndex < 0) {
            RuntimeUtils.warnOrDie(TAG, "Component datasource doesn't contain card to update");
        }
        else {
            dataSource.setItem(foundIndex, ComponentCard.unwrap(card));
        }

        return launcherCard;
    }

    /**
     * Same lookup as setItem. The card leaves the merged list only when the component fires
     * onRemoved.
     */
    @Override
    public LauncherCard removeItem(final int index) throws IndexOutOfBoundsException {
        ComponentCard originalCard = this.cards.get(index);
        LauncherCard launcherCard = originalCard;
        DataSource dataSource = originalCard.dataSource;
        List<LauncherCard> cardList = dataSource.getItems();
        int foundIndex = cardList.indexOf(ComponentCard.unwrap(originalCard));
        if (foundIndex < 0) {
            RuntimeUtils.warnOrDie(TAG, "Component datasource doesn't contain card to remove");
        }
        else {
            dataSource.removeItem(foundIndex);
        }

        return launcherCard;
    }

    @Override
    public void registerListener(@NonNull final DataSourceListener<LauncherCard> listener) {
        this.notifier.registerListener(listener);
    }

    @Override
    public void unregisterListener(@NonNull final DataSourceListener<LauncherCard> listener) {
        this.notifier.unregisterListener(listener);
    }

    @Override
    public boolean isInitialized() {
        // True only when every component is initialized, and true when there are no components.
        for (DataSource dataSource : componentDataSources) {
            if (!dataSource.isInitialized()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int getListenerCount() {
        return notifier.getListenerCount();
    }

    @Override
    public void tearDown() {
        for (DataSource<LauncherCard> dataSource : componentDataSources) {
            dataSource.tearDown();
        }

        this.notifier.tearDown();
    }

    @NonNull
    @Override
    public Set<Filter<LauncherCard>> getFilters() {
        return filters;
    }

    /**
     * Returns false, and pushes nothing, when the new set equals the current one.
     */
    @Override
    public boolean setFilters(@NonNull final Set<Filter<LauncherCard>> filters) {
        boolean changed;
        synchronized (this) {
            changed = !Objects.equals(filters, this.filters);

            if (changed) {
                this.filters = filters;
                setComponentFilters(filters);
            }
        }
        return changed;
    }

    /**
     * Each component gets its own fresh set of adapters, so every filter receives the card wrapped
     * with that component as its source.
     */
    private void setComponentFilters(@NonNull final Set<Filter<LauncherCard>> filters) {
        for (final DataSource<LauncherCard> dataSource : componentDataSources) {
            Set<Filter<LauncherCard>> innerFilters = new HashSet(filters.size());
            for (final Filter<LauncherCard> filter : filters) {
                innerFilters.add(new Filter<LauncherCard>() {
                    @Override
                    public boolean shouldAllow(final LauncherCard card) {
                        return filter.shouldAllow(new ComponentCard(card, dataSource));
                    }
                });
            }

            dataSource.setFilters(innerFilters);
        }
    }

    /**
     * Refills from every component's current items, then fully sorts, so the list again satisfies
     * the binary-search order.
     */
    private void rebuildComponentCards() {
        this.cards.clear();
        for (DataSource<LauncherCard> dataSource : componentDataSources) {
            for (int index = 0; index < dataSource.getCount(); ++index) {
                this.cards.add(new ComponentCard(dataSource.getItem(index), dataSource));
            }
        }

        Collections.sort(this.cards, comparator);
    }

    /**
     * Keeps the base card separately so unwrap can recover the exact object the component holds,
     * which indexOf in setItem and removeItem needs.
     */
    public static class ComponentCard extends DecoratedLauncherCard {
        private final LauncherCard baseCard;
        private final DataSource<LauncherCard> dataSource;

        private ComponentCard(@NonNull final LauncherCard card, @NonNull final DataSource<LauncherCard> dataSource) {
            super(card);
            this.baseCard = card;
            this.dataSource = dataSource;
        }

        /**
         * Any other card is returned unchanged.
         */
        private static LauncherCard unwrap(final LauncherCard card) {
            return (card instanceof ComponentCard) ? ((ComponentCard) card).baseCard : card;
        }

        @Override
        public CardOrder getCardOrder() {
            return super.getCardOrder();
        }
    }
}
