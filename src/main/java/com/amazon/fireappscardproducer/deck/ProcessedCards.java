/*
 * Holds the result of one drawCards call: card ids to delete and cards to add. The constructor
 * stores the given lists as they are.
 */
package com.amazon.fireappscardproducer.deck;

import com.amazon.firecard.Card;

import java.util.Collections;
import java.util.List;

/**
 * Cards which have already been processed by {@link Deck#drawCards(String, List)}.
 */
public class ProcessedCards {
    private final List<String> cardsToDelete;
    private final List<Card> cardsToAdd;

    /**
     * Used when a deck rejects an action, with both lists empty.
     */
    public ProcessedCards() {
        this(Collections.<String>emptyList(), Collections.<Card>emptyList());
    }

    public ProcessedCards(final List<String> cardsToDelete, final List<Card> cardsToAdd) {
        this.cardsToDelete = cardsToDelete;
        this.cardsToAdd = cardsToAdd;
    }

    public List<Card> getCardsToAdd() {
        return cardsToAdd;
    }

    public List<String> getCardsToDelete() {
        return cardsToDelete;
    }
}
