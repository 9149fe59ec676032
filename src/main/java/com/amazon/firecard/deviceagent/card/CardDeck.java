package com.amazon.firecard.deviceagent.card;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulation of an ordered deck (Stack) of Cards.
 */
public class CardDeck<C extends com.amazon.firecard.Card> {
    private final List<C> cards;

    /**
     * Constructs a new CardDeck with the provided cards in the provided order. This constructor
     * does not provide any additional sorting or validation logic beyond this - the
     * constructed CardDeck will simply contain the list as ordered in the input List.
     *
     * @param cards the cards to store in the CardDeck
     */
    /* package protected */ CardDeck(final List<C> cards) {
        // Copies the input so later changes to the caller's list never reach the deck. A null list
        // gives an empty deck.
        this.cards = new ArrayList<>((cards == null) ? 0 : cards.size());
        if (cards != null) {
            this.cards.addAll(cards);
        }
    }

    /**
     * Returns the current card deck.
     *
     * @return a snapshot ordered list of the current deck of cards
     */
    public List<C> getCards() {
        // Returns a fresh copy on each call, so callers cannot reorder or change the deck itself.
        return new ArrayList<>(cards);
    }
}
