package com.amazon.firecard.deviceagent.card;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory class for constructing {@link CardDeck} instances.
 */
public class CardDeckFactory<C extends com.amazon.firecard.Card> {
    /**
     * Creates a new instance of a CardDeck with an empty set of cards.
     *
     * @return a new instance of a CardDeck with an empty set of cards
     */
    public CardDeck<C> createBlankDeck() {
        // The empty list is copied by the constructor, so the deck starts with no cards.
        return new CardDeck<>(new ArrayList<C>(0));
    }

    /**
     * Creates a new instance of a CardDeck using the provided List of cards. The provided List's
     * ordering is used directly in the newly-created deck.
     *
     * @param cards the cards to store in the CardDeck
     * @return a new instance of a CardDeck containing the provided cards.
     */
    public CardDeck<C> createNewDeck(final List<C> cards) {
        // A null list gives an empty deck. Cards keep the given order, with no sorting or
        // validation.
        return new CardDeck<>(cards);
    }
}
