/*
 * Keeps a sorted and optionally capped list of launcher cards for one card target, and reports
 * each change to listeners through the base data source's notify methods. The LauncherCdaClient
 * built in the constructor calls back into adaptCards, which turns raw cards into LauncherCards
 * and runs them through a per-run ProcessingState chain: a filter step first, then the registered
 * processors. The surviving cards then arrive through onSetCards, onUpdateCards or onDeleteCards.
 * Those feed setCards, addItem, setItem and removeItem, which keep the list sorted, honour the
 * limit, track peekCount and peekEmpty, and tear down every card they drop.
 */
package com.amazon.firelauncher.templatedatasources;

import android.content.Context;
import android.os.Trace;
import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.consumer.CardConsumerClient;
import com.amazon.firecard.template.utils.ProcessingException;
import com.amazon.firecard.utility.ArraySet;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.itemsuppression.ItemSuppressionTracker;
import com.amazon.firelauncher.services.BackgroundExecutor;
import com.amazon.firelauncher.utils.InconsistencyDiagnostics;
import com.amazon.firemetrics.MetricReporterProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This class can be used to create a card-based {@link BaseDataSource} whose cards are
 * sorted with a comparator, run through card processors and optionally limited in number.
 */
public class CardDataSource extends BaseDataSource<LauncherCard> {

    /**
     * Passing this as the limit turns off both the stored-card cap and the peek cap; any value
     * below it is rejected by the constructor.
     */
    public static final int NO_LIMIT = -1;

    /**
     * Static, so when set it replaces the LauncherState tracker for every instance in the process.
     */
    private static ItemSuppressionTracker itemSuppressionTrackerOverride;

    private static final String TAG = FireLog.getTag(CardDataSource.class);

    protected final Comparator<LauncherCard> cardComparator;
    private final List<CardProcessor> cardProcessors = new LinkedList<>();
    private final List<LauncherCard> cards = new ArrayList<>();
    private final int limit;
    private final LauncherCdaClient cardClient;
    private final LauncherCardFactory cardFactory;
    private final CardQueryFactory cardQueryFactory;
    /**
     * Count of cards that are visible in the peek view. It is reset by onSetCards and moved by one
     * in addItem and removeItem.
     */
    private final AtomicInteger peekCount = new AtomicInteger(0);
    private final AtomicBoolean peekEmpty = new AtomicBoolean(true);
    /**
     * Holds the handle of the refresh that has been requested but has not yet started processing;
     * null means a new refresh may begin.
     */
    private final AtomicReference<Object> ongoingRefresh = new AtomicReference<>(null);
    /**
     * Volatile because onSetCards sets it from the client callback while isInitialized may be read
     * on another thread.
     */
    private volatile boolean initialized = false;

    protected final String targetId;

    /**
     * Create a card-based launcher data source.
     *
     * @param cardClient card consumer client
     * @param cardFactory card factory used to create {@link LauncherCard} objects
     * @param targetId CDA target ID to use to get cards
     * @param comparator comparator used to sort cards
     * @param context context
     * @param limit maximum number of cards allowed by data source and peek view
     */
    public CardDataSource(CardConsumerClient cardClient,
                          LauncherCardFactory cardFactory,
                          String targetId,
                          Comparator<LauncherCard> comparator,
                          Context context,
                          final int limit) {
        this(cardClient, cardFactory, new SimpleCardQueryFactory(cardClient), targetId, comparator, context, limit);
    }

    protected CardDataSource(final CardConsumerClient cardClient,
                           LauncherCardFactory cardFactory,
                           CardQueryFactory cardQueryFactory,
                           final String targetId,
                           Comparator<LauncherCard> comparator,
                           final Context context,
                           final int limit) {
        // Zero passes this check, so a data source with a limit of 0 keeps no cards at all.
        if (limit < NO_LIMIT) {
            throw new IllegalArgumentException("Invalid Card limit " + limit + " cannot be used");
        }
        this.targetId = targetId;
        this.cardFactory = cardFactory;
        this.cardQueryFactory = cardQueryFactory;
        this.cardComparator = comparator;
        this.limit = limit;

        // Processors run in the order they are added, after the filter step that processNewCards
        // puts first.
        addCardProcessor(new AdPauseProcessor(context));
        addCardProcessor(new AdVideoDependencyProcessor(context, BackgroundExecutor.getInstance(), MetricReporterProvider.getMetricReporter(context), this));
        addCardProcessor(new OverridableItemSuppressionCardProcessor(context));

        this.cardClient = new LauncherCdaClient(targetId, cardClient, cardQueryFactory, new LauncherCdaClient.CardContainer() {
            @Override
            public List<LauncherCard> adaptCards(Object handle, List<Card> cardList) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Card processing started for: " + targetId + " (" + cardList.size() + " card(s))");
                }
                List<LauncherCard> cards = processNewCards(handle, cardList);
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Card processing completed for: " + targetId + " (" + cards.size() + " card(s))");
                }
                return cards;
            }

            @Override
            public void onSetCards(List<LauncherCard> cards) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Setting cards on target: " + targetId + " (" + cards.size() + " card(s))");
                }
                initialized = true;
                // Same formula as in setCards. For example, limit 3 with 5 cards gives peekSize 3,
                // and NO_LIMIT with 5 cards gives 5.
                int peekSize = limit == NO_LIMIT ? cards.size() : Math.min(limit, cards.size());
                peekEmpty.set(peekSize < 1);
                peekCount.set(peekSize);
                CardDataSource.this.setCards(cards);
            }

            @Override
            public void onUpdateCards(List<LauncherCard> cards) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Updating cards in target: " + targetId + ", cards: " + buildCardIdList(cards));
                }
                CardDataSource.this.updateCards(cards);
            }

            @Override
            public void onDeleteCards(List<CardKey> keys) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Deleting cards from target: " + targetId + ", cards: " + keys);
                }
                CardDataSource.this.deleteCards(keys);
            }

            @Override
            public void onPreDeleteCards(String producerId, List<String> cardIds) {
                // For each card about to be deleted, drops any suppression entries recorded for
                // that producer and card pair.
                ItemSuppressionTracker tracker = getItemSuppressionTracker();
                for (String cardId : cardIds) {
                    Set<String> suppressionIds = tracker.getItemSuppressionIdsForCard(producerId, cardId);
                    if (suppressionIds.size() > 0) {
                        tracker.removeSuppressionsForCard(cardId, producerId, suppressionIds);
                    }
                }
            }

            @Override
            public void onTornDown() {
                // An empty list makes setCards tear down every card it currently holds before the
                // base class teardown runs.
                setCards(Collections.<LauncherCard> emptyList());
                CardDataSource.super.tearDown();
            }
        });

        // Starts the client only after every field and processor is in place, so callbacks can run
        // against a complete object.
        this.cardClient.startListening();

        // dump for sanity.
        InconsistencyDiagnostics.log(this, "ctor, target: " + targetId);
    }

    private static List<String> buildCardIdList(List<LauncherCard> cards) {
        if (null == cards) {
            return null;
        }

        List<String> ids = new ArrayList<>(cards.size());
        for (LauncherCard card : cards) {
            // Ids are obscured because this list is only built for log output.
            ids.add(RuntimeUtils.obscure(card.getCardId()));
        }
        return ids;
    }

    /*
     *******************************************************************************
     * CardSource Base Class Implementation
     *******************************************************************************
     */

    @Override
    public void refreshItems() {
        Object handle = new Object();
        // Only one refresh may be pending at a time. Calls made while the gate is held do nothing,
        // until onStartProcessing sees the same handle object and clears the gate.
        if (ongoingRefresh.compareAndSet(null, handle)) {
            onRefreshItems(handle);
            cardClient.refresh(handle);
        }
    }

    @Override
    public void tearDown() {
        // Cleared first so that isInitialized reports false while the client tears down.
        initialized = false;
        cardClient.tearDown();
    }

    /**
     * @return true if the CDA target is initialized and the data source's setCards() has been called
     */
    @Override
    public boolean isInitialized() {
        return initialized;
    }

    public String getTargetId() {
        return targetId;
    }

    public void reorderCard() {
        // Copies the old order before sorting in place, so listeners get both the before and the
        // after list. No card is torn down here.
        List<LauncherCard> oldCards = new ArrayList<>(cards);
        Collections.sort(cards, cardComparator);
        notifyOnReloaded(oldCards, cards);
    }

    void addCardProcessor(CardProcessor processor) {
        cardProcessors.add(processor);
    }

    private List<LauncherCard> processNewCards(Object handle, List<Card> cards) {
        ProcessingState state = new ProcessingState(handle, cardFactory, cardQueryFactory);
        // Holding the lock lets the filter set be copied and the processor chain be built and
        // started as one step, consistent with the current filters and processors.
        synchronized (this) {
            // atomically add and start user defined and built-in card processors
            Set<Filterable.Filter<LauncherCard>> filters = getFilters();

            // A null filter set gives the FilteredProcessor a null collection rather than an empty
            // one.
            ArraySet<Filterable.Filter<LauncherCard>> arrayFilters = (filters == null) ?
                    null :
                    new ArraySet<>(filters.size());

            if (arrayFilters != null) {
                arrayFilters.addAll(filters);
            }

            state.addCardProcessor(new FilteredProcessor(arrayFilters));

            for (CardProcessor processor : cardProcessors) {
                state.addCardProcessor(processor);
            }

            state.start();
            // Runs inside the lock, so the refresh gate is cleared before any card is adapted.
            onStartProcessing(state, cards);
        }

        List<LauncherCard> processed = new ArrayList<>(cards.size());
        for (Card card : cards) {
            // Incoming cards may belong to other targets; only those whose target equals targetId
            // are kept.
            if (!Objects.equals(targetId, card.getTarget())) {
                // Skip cards of other targets.
                continue;
            }
            try {
                LauncherCard launcherCard = state.cardFactory.createLauncherCard(card, cardClient.consumerClient(), state.cardQueryFactory);
                LauncherCard finalLauncherCard = processCard(state, launcherCard);
                // A null result means some processor dropped the card. The freshly created
                // LauncherCard is torn down here because nothing else holds it.
                if (finalLauncherCard == null) {
                    launcherCard.tearDown();
                    continue;
                }
                // Set as soon as one card survives, before onSetCards recomputes the peek values.
                peekEmpty.set(false);
                processed.add(finalLauncherCard);
            } catch (ProcessingException ex) {
                // A card that fails to process is logged and left out, and the rest of the batch
                // goes on.
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Error processing card: " + new CardKey(card), ex);
                }
            }
        }
        // Releases the factories and processor list held by this run's state once every card has
        // been handled.
        state.stop();
        onStopProcessing(state, processed);
        return processed;
    }

    protected static void setItemSuppressionCardProcessorOverride(ItemSuppressionCardProcessor processor) {
        // Static field, so the override applies to every instance's suppression processor from its
        // next processed card on.
        OverridableItemSuppressionCardProcessor.override = processor;
    }

    private ItemSuppressionTracker getItemSuppressionTracker() {
        if (null != itemSuppressionTrackerOverride) {
            return itemSuppressionTrackerOverride;
        }
        return LauncherState.getItemSuppressionTracker();
    }

    protected static void setItemSuppressionTrackerOverride(ItemSuppressionTracker tracker) {
        CardDataSource.itemSuppressionTrackerOverride = tracker;
    }

    protected void onStartProcessing(ProcessingState state, List<Card> cards) {
        // Clears the refresh gate only when this run carries the handle stored by refreshItems. An
        // override that does not call this leaves the gate set, and later refreshItems calls then
        // do nothing.
        ongoingRefresh.compareAndSet(state.operationId(), null);
    }

    protected void onStopProcessing(ProcessingState state, List<LauncherCard> cards) {
        // Do nothing by default.
    }

    private LauncherCard processCard(ProcessingState state, LauncherCard card) {
        // Feeds each processor the previous one's output. The first null ends the chain, and with
        // no processors the card comes back unchanged.
        if (state.cardProcessors != null) {
            for (int i = 0; i < state.cardProcessors.size(); ++i) {
                CardProcessor processor = state.cardProcessors.get(i);
                card = processor.processCard(state, card);
                if (card == null) {
                    break;
                }
            }
        }
        return card;
    }

    protected void onRefreshItems(Object refreshId) {
        // subclass override.
    }

    protected void setCards(List<LauncherCard> newCards) {
        Trace.beginSection("CardDataSource::setCards");

        int currentCount = cards.size();
        // Worked case: limit 3, two current cards, five new cards gives peekSize 3 and leftover 2,
        // so old is sized for 2 + 2 cards.
        int peekSize = limit == NO_LIMIT ? newCards.size() : Math.min(limit, newCards.size());
        int leftover = newCards.size() - peekSize;

        List<LauncherCard> old = new ArrayList<>(currentCount + leftover);
        old.addAll(cards);
        cards.clear();

        // Sorts the caller's list in place, so the kept cards are the first peekSize ones in
        // comparator order.
        Collections.sort(newCards, cardComparator);
        cards.addAll(newCards.subList(0, peekSize));

        // cards beyond the limit are torn down together with the old ones
        for (int c = peekSize; c < newCards.size(); ++c) {
            final LauncherCard card = newCards.get(c);
            // Overflow entries are checked for null here, but the first peekSize entries are kept
            // as they are.
            if (null != card) {
                old.add(card);
            }
        }

        // Listeners see only the previously stored cards as the old list. The overflow cards are
        // appended after currentCount, so they are torn down without being reported.
        notifyOnReloaded(old.subList(0, currentCount), cards);
        // Teardown happens after notification so listeners still get live card objects during the
        // reload callback.
        for (int i = 0; i < old.size(); i++) {
            old.get(i).tearDown();
        }

        InconsistencyDiagnostics.logStack(this, "card count: " + currentCount + " -> " + cards.size());

        Trace.endSection();
    }

    private void updateCards(List<LauncherCard> newCards) {
        Trace.beginSection("CardDataSource::updateCards");

        for (int c = 0; c < newCards.size(); ++c) {
            final LauncherCard card = newCards.get(c);
            // A known producer and card pair is replaced where it sits; an unknown one is inserted
            // as new.
            final int currentPos = findCurrentPosition(new CardKey(card));
            if (currentPos != -1) {
                setItem(currentPos, card);
            } else {
                addItem(card);
                // A card past the limit is not stored, so it is torn down like setCards' overflow.
                if (findCurrentPosition(new CardKey(card)) == -1) {
                    card.tearDown();
                }
            }
        }

        Trace.endSection();
    }

    private void deleteCards(List<CardKey> cardKeys) {
        Trace.beginSection("CardDataSource::deleteCards");

        for (int c = 0; c < cardKeys.size(); ++c) {
            final CardKey key = cardKeys.get(c);
            final int currentPos = findCurrentPosition(key);
            // Keys not present, for example cards already pushed out by the limit, are only logged
            // at debug level.
            if (currentPos != -1) {
                removeItem(currentPos);
            } else {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Trying to remove Card not in data set: key[" + key + "]");
                }
            }
        }

        Trace.endSection();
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
    public LauncherCard getItem(int position) throws IndexOutOfBoundsException {
        return cards.get(position);
    }

    @Override
    public List<LauncherCard> getItems() {
        // Read-only view of the live list, so it reflects later changes made to the data source.
        return Collections.unmodifiableList(cards);
    }

    @Override
    public void addItem(LauncherCard card) {
        int size = cards.size();
        int pos = findNewPosition(card);
        // Without a limit every card is inserted at its sorted position and the peek count grows
        // with it.
        if (limit == NO_LIMIT) {
            peekEmpty.set(false);
            peekCount.getAndIncrement();
            cards.add(pos, card);
            InconsistencyDiagnostics.logStack(this, "card count (no limit) +1: " + size + " -> " + cards.size());
            notifyOnAdded(card, pos);
        } else if (pos < limit) {
            peekEmpty.set(false);
            peekCount.getAndIncrement();
            cards.add(pos, card);
            InconsistencyDiagnostics.logStack(this, "card count (limit) +1: " + size + " -> " + cards.size());
            notifyOnAdded(card, pos);
            // An insert inside the limit can push the list to limit + 1. The last card is then
            // removed through removeItem, which also notifies, tears it down and lowers peekCount.
            // Example: limit 3, pos 1, size 4, so index 3 is removed.
            if (cards.size() > limit) {
                removeItem(cards.size() - 1);
            }
        }
    }

    @Override
    public LauncherCard setItem(int position, LauncherCard card) {
        int size = cards.size();
        LauncherCard oldCard = cards.get(position);
        // A comparator result of 0 means the sort order still holds, so the new card takes the old
        // one's slot.
        if (cardComparator.compare(card, oldCard) == 0) {
            updateBeforeReplacing(card, oldCard);
            cards.set(position, card);
            InconsistencyDiagnostics.logStack(this, "card count (in-place): " + size + " -> " + cards.size());
            notifyOnUpdated(oldCard, card, position, position);
        } else {
            // The old card is removed before searching, so the binary search runs over a sorted
            // list that no longer contains it.
            cards.remove(position);
            int newPosition = findNewPosition(card);
            cards.add(newPosition, card);
            InconsistencyDiagnostics.logStack(this, "card count (moved): " + size + " -> " + cards.size());
            notifyOnUpdated(oldCard, card, position, newPosition);
        }
        // The replaced card is torn down before it is returned, so callers get an already
        // torn-down object.
        oldCard.tearDown();
        return oldCard;
    }

    @Override
    public LauncherCard removeItem(int position) throws IndexOutOfBoundsException {
        int size = cards.size();
        // Only a valid index lowers the peek count. An invalid one still reaches cards.remove
        // below and throws IndexOutOfBoundsException.
        if (position >= 0 && position < cards.size()) {
            peekEmpty.set(peekCount.decrementAndGet() < 1);
        }
        LauncherCard removed = cards.remove(position);
        InconsistencyDiagnostics.logStack(this, "card count -1: " + size + " -> " + cards.size());
        if (removed != null) {
            // Listeners are told before teardown so they still see a live card.
            notifyOnRemoved(removed, position);
            removed.tearDown();
            return removed;
        } else {
            InconsistencyDiagnostics.log(this, "null card removed, not notifying!");
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Card at " + position + " was null in removeItem()");
            }
            return null;
        }
    }

    private int findNewPosition(LauncherCard card) {
        // Needs cards to be sorted by cardComparator, which every mutating path here keeps.
        int index = Collections.binarySearch(cards, card, cardComparator);
        if (index < 0) {
            // Turns the binary-search miss code into the insertion point, for example -3 into 2.
            // On a hit, the equal card's index is used, which inserts before it.
            index = (-index) - 1;
        } else if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, String.format(Locale.US, "binarySearch() found an existing position (%d) in findNewPosition()", index));
            FireLog.d(TAG, String.format(Locale.US, "Card:[card_id=%s,producer_id=%s,target=%s,create_time=%d]",
                    card.getCardId(),
                    card.getProducerId(),
                    card.getTarget(),
                    card.getCreateTime() != null ? card.getCreateTime().getTime() : 0L
            ));
        }
        return index;
    }

    protected final int findCurrentPosition(CardKey key) {
        // Linear scan by producer and card id, because the list is ordered by the comparator and
        // not by key.
        for (int index = 0; index < cards.size(); ++index) {
            LauncherCard card = cards.get(index);
            if (key.equalsCard(card)) {
                return index;
            }
        }
        return -1;
    }

    @SuppressWarnings({"WeakerAccess", "ProtectedField"})
    static final class ProcessingState {
        private final Object operationId;
        private LauncherCardFactory cardFactory;
        private CardQueryFactory cardQueryFactory;
        private ArrayList<CardProcessor> cardProcessors;

        // Used by processNewCards; all three values must be non-null.
        private ProcessingState(Object operationId, LauncherCardFactory cardFactory, CardQueryFactory cardQueryFactory) {
            Objects.requireNonNull(operationId);
            this.operationId = operationId;

            Objects.requireNonNull(cardFactory);
            this.cardFactory = cardFactory;

            Objects.requireNonNull(cardQueryFactory);
            this.cardQueryFactory = cardQueryFactory;
        }

        // Leaves both factories and the processor list null, so processCard treats a state built
        // this way as having no processors.
        ProcessingState() {
            this.operationId = new Object();
        }

        Object operationId() {
            return operationId;
        }

        CardQueryFactory cardQueryFactory() {
            return cardQueryFactory;
        }

        void setCardQueryFactory(CardQueryFactory cardQueryFactory) {
            Objects.requireNonNull(cardQueryFactory);
            this.cardQueryFactory = cardQueryFactory;
        }

        void addCardProcessor(CardProcessor processor) {
            // Null processors are ignored and the list is only created on first add, so an empty
            // chain stays null.
            if (processor != null) {
                if (cardProcessors == null) {
                    cardProcessors = new ArrayList<>();
                }
                cardProcessors.add(processor);
            }
        }

        private void start() {
            // nothing for now
        }

        private void stop() {
            // After this, cardFactory() and cardQueryFactory() return null for anyone still
            // holding the state.
            cardFactory = null;
            cardQueryFactory = null;
            if (cardProcessors != null) {
                cardProcessors.clear();
            }
        }
    }

    /**
     * Called only when setItem keeps the card at the same position, just before the old card is
     * replaced and torn down.
     */
    void updateBeforeReplacing(LauncherCard newItem, LauncherCard oldItem) {
        // subclass optionally overrides
    }

    interface CardProcessor {
        LauncherCard processCard(ProcessingState state, LauncherCard card);
    }

    /**
     * First step of every processing run. It drops a card when FilterUtils says a filter applies,
     * and logs which filter rejected it.
     */
    private static final class FilteredProcessor implements CardProcessor {

        private static final FilterUtils.RejectionHandler<LauncherCard> REJECTION_LOGGER = new FilterUtils.RejectionHandler<LauncherCard>() {
            @Override
            public void onRejected(LauncherCard card, Filterable.Filter<LauncherCard> rejector) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Card filtered, producer: " + card.getProducerId() + ", target: " + card.getTarget() + ", filter: " + rejector);
                }
            }
        };

        private final ArraySet<Filterable.Filter<LauncherCard>> filters;

        FilteredProcessor(ArraySet<Filterable.Filter<LauncherCard>> filters) {
            this.filters = filters;
        }

        @Override
        public LauncherCard processCard(ProcessingState state, LauncherCard card) {
            // A true result means the card was rejected, so null is returned to end the processor
            // chain.
            if (FilterUtils.filterApplies(filters, card, REJECTION_LOGGER)) {
                return null;
            }
            return card;
        }
    }

    private static class OverridableItemSuppressionCardProcessor implements CardProcessor {
        private static ItemSuppressionCardProcessor override;
        private final Context context;
        private ItemSuppressionCardProcessor base;

        public OverridableItemSuppressionCardProcessor(Context context) {
            // Keeps only the application context, so the processor does not hold on to the
            // caller's context.
            this.context = context.getApplicationContext();
        }

        @Override
        public LauncherCard processCard(final ProcessingState state, final LauncherCard card) {
            // Checked on every card, so setting or clearing the static override takes effect at
            // once for all instances.
            if (null != override) {
                return override.processCard(card);
            }
            // The default suppression processor is created lazily on first use and then reused.
            if (null == base) {
                base = new ItemSuppressionCardProcessor(context);
            }
            return base.processCard(card);
        }
    }
}
