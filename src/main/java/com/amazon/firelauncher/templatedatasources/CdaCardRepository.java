/*
 * Keeps one target's launcher cards in memory. The cards come from a LauncherCdaClient that the
 * constructor creates and starts. The client hands raw card lists to adaptCards, which converts
 * them with the factory and drops any the current filters reject. The set, update and delete
 * callbacks then edit cardsByKey and cardsByGroup and notify listeners through the base class. Any
 * card that is filtered out, replaced or deleted is torn down. tearDown only forwards to the
 * client; the repository empties itself and runs the base teardown when the client reports
 * onTornDown.
 */
package com.amazon.firelauncher.templatedatasources;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.firecard.Card;
import com.amazon.firecard.consumer.CardConsumerClient;
import com.amazon.firecard.template.utils.ProcessingException;
import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Launcher card repository that delegates its card consumption logic to a CardConsumerClient.
 */
public final class CdaCardRepository extends BaseCardRepository {
    private static final String TAG = FireLog.getTag(CdaCardRepository.class);

    /**
     * Shared by every filterCards call. A rejected card is never put into cardsByKey, so the
     * teardown in setCards and deleteCards would not reach it; it is torn down here instead.
     */
    private static final FilterUtils.RejectionHandler<LauncherCard> REJECTION_HANDLER =
            new FilterUtils.RejectionHandler<LauncherCard>() {
                @Override
                public void onRejected(final LauncherCard card, final Filterable.Filter<LauncherCard> reason) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "Card filtered, producer: " + card.getProducerId() +
                                ", target: " + card.getTarget() + ", filter: " + reason);
                    }

                    card.tearDown();
                }
            };

    private final String targetId;
    private final LauncherCardFactory cardFactory;
    private final CardQueryFactory cardQueryFactory;
    private final LauncherCdaClient cardClient;

    /**
     * Primary index, keyed by producer ID plus card ID. A card leaves this map only by
     * replacement, deletion or a full set, and each of those paths tears it down.
     */
    final Map<CardKey, LauncherCard> cardsByKey = new HashMap<>();
    /**
     * Holds the most recently added card for each non-null group ID. Cards without a group ID
     * never appear here.
     */
    final Map<String, LauncherCard> cardsByGroup = new HashMap<>();

    /**
     * Creates a new launcher card repository for the given target ID using the given card consumer client.
     *
     * @param cardConsumerClient The card consumer client.
     * @param targetId The target ID.
     * @param cardFactory A factory for creating cards from CDA cards.
     */
    public CdaCardRepository(@NonNull final CardConsumerClient cardConsumerClient,
                             @NonNull final String targetId,
                             @NonNull final LauncherCardFactory cardFactory) {
        this.targetId = targetId;
        this.cardFactory = cardFactory;
        // The same query factory is given to the client and to every card the factory creates.
        this.cardQueryFactory = new SimpleCardQueryFactory(cardConsumerClient);
        // The anonymous container is the only route by which the client delivers cards back to
        // this repository. startListening runs only after this field is assigned, because
        // createLauncherCards dereferences cardClient.
        this.cardClient = new LauncherCdaClient(targetId, cardConsumerClient, cardQueryFactory,
                new LauncherCdaClient.CardContainer()
        {
            @Override
            @NonNull
            public List<LauncherCard> adaptCards(final Object operationId, @NonNull final List<Card> cards) {
                List<LauncherCard> adaptedCards;
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Card processing started for: " + targetId + " (" + cards.size() + " card(s))");
                }

                // Cards are converted before filtering, so a card that fails conversion is dropped
                // first. The result can be shorter than the input list.
                adaptedCards = filterCards(createLauncherCards(cards));

                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Card processing completed for: " + targetId + " (" + adaptedCards.size() + " card(s))");
                }

                return adaptedCards;
            }

            @Override
            public void onSetCards(@NonNull final List<LauncherCard> cards) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Setting cards on target: " + targetId + " (" + cards.size() + " card(s))");
                }

                setCards(cards);
            }

            @Override
            public void onUpdateCards(@NonNull final List<LauncherCard> cards) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Updating cards in target: " + targetId + " (" + cards.size() + " card(s))");
                }

                updateCards(cards);
            }

            @Override
            public void onDeleteCards(@NonNull final List<CardKey> cardKeys) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Deleting cards from target: " + targetId + " (" + cardKeys.size() + " card(s))");
                }

                deleteCards(cardKeys);
            }

            @Override
            public void onTornDown() {
                // Setting an empty list tears down every held card, empties both maps and sends
                // listeners a refresh with no cards. Only after that does the base teardown run.
                setCards(Collections.emptyList());
                CdaCardRepository.super.tearDown();
            }

            @Override
            public void onPreDeleteCards(final String producer, final List<String> cardIds) {
                // no-op.
            }
        });
        this.cardClient.startListening();
    }

    /**
     * Converts each card on its own. A card that throws ProcessingException is logged and skipped.
     * For example, with three cards where the second fails, two launcher cards come back. Null or
     * empty input yields an immutable empty list.
     */
    private @NonNull List<LauncherCard> createLauncherCards(@Nullable final List<Card> cards) {
        List<LauncherCard> launcherCards;
        if ((cards != null) && !cards.isEmpty()) {
            launcherCards = new ArrayList<>(cards.size());
            for (Card card : cards) {
                try {
                    launcherCards.add(cardFactory.createLauncherCard(
                            card, cardClient.consumerClient(), cardQueryFactory));
                }
                catch (ProcessingException e) {
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, "Error processing card: " + new CardKey(card), e);
                    }
                }
            }
        }
        else {
            launcherCards = Collections.emptyList();
        }

        return launcherCards;
    }

    private @NonNull List<LauncherCard> filterCards(@NonNull final List<LauncherCard> cards) {
        Set<Filterable.Filter<LauncherCard>> filters = null;
        // The filters are copied while holding the lock on this, so the filters are then applied
        // outside the lock on a stable snapshot. If getFilters returns null, null is passed on.
        synchronized (this) {
            Set<Filterable.Filter<LauncherCard>> filterable = getFilters();
            if (filterable != null) {
                filters = new HashSet<>(filterable);
            }
        }

        return FilterUtils.applyFilters(filters, cards, REJECTION_HANDLER);
    }

    /**
     * Replaces everything. Every held card is torn down, both maps are cleared, the new list is
     * indexed, and listeners get a refresh with that list.
     */
    private void setCards(@NonNull final List<LauncherCard> cards) {
        for (LauncherCard card : cardsByKey.values()) {
            card.tearDown();
        }

        cardsByKey.clear();
        cardsByGroup.clear();
        addCards(cards);

        notifyOnRefreshed(cards);
    }

    private void updateCards(@NonNull final List<LauncherCard> cards) {
        addCards(cards);
        // Listeners receive the whole list as added, including cards that replaced an existing
        // key.
        notifyOnAdded(cards);
    }

    /**
     * A later card with the same key wins, and the displaced card is torn down unless it is the
     * same instance. For example, [A(k1), B(k1)] stores A, then replaces it with B and tears A
     * down. Group entries are overwritten without teardown, because every card is also held in
     * cardsByKey.
     */
    private void addCards(@NonNull final List<LauncherCard> cards) {
        for (int index = 0; index < cards.size(); ++index) {
            LauncherCard card = cards.get(index);
            LauncherCard previous = this.cardsByKey.put(new CardKey(card), card);
            if (previous != null && previous != card) {
                previous.tearDown();
            }

            if (card.getGroupId() != null) {
                this.cardsByGroup.put(card.getGroupId(), card);
            }
        }
    }

    /**
     * Keys that are not present are ignored. Listeners are notified once with all removed cards,
     * and not at all when nothing was removed.
     */
    private void deleteCards(@NonNull final List<CardKey> cardKeys) {
        List<LauncherCard> removedCards = new ArrayList<>(cardKeys.size());
        for (int index = 0; index < cardKeys.size(); ++index) {
            LauncherCard card = this.cardsByKey.remove(cardKeys.get(index));
            if (card != null) {
                // The group entry is cleared only if it still points at this card, so a newer card
                // in the same group keeps its entry. A null group ID never matches, because
                // addCards never stores a null key.
                if (cardsByGroup.get(card.getGroupId()) == card) {
                    cardsByGroup.remove(card.getGroupId());
                }
                removedCards.add(card);
                card.tearDown();
            }
        }
        if (!removedCards.isEmpty()) {
            notifyOnRemoved(removedCards);
        }
        else if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "deleteCards - No card to remove, so not notify listeners");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LauncherCard findByKey(@NonNull final String producerId, @NonNull final String cardId) {
        LauncherCard result = null;

        // Null arguments return null despite the annotations.
        if (producerId != null && cardId != null) {
            result = this.cardsByKey.get(new CardKey.Builder()
                    .withProducerId(producerId)
                    .withCardId(cardId)
                    .build());
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LauncherCard findByKey(@NonNull final CardKey cardKey) {
        return (cardKey != null) ? this.cardsByKey.get(cardKey) : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LauncherCard findByGroup(@NonNull final String groupId) {
        return (groupId != null) ? this.cardsByGroup.get(groupId) : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh() {
        this.cardClient.refresh();
    }

    public String getTargetId() {
        return targetId;
    }

    @Override
    public void tearDown() {
        // Clearing the maps and the base teardown happen later, in onTornDown.
        cardClient.tearDown();
    }
}
