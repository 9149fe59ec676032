package com.amazon.fireappscardproducer.deck;

import com.amazon.fireappscardproducer.apps.AppId;

import java.util.List;

/**
 * Used by the Fire Apps Card Producer to draw cards corresponding to different types.
 */
public interface Deck {
    /**
     * Determine whether this deck should be processed in response to the action
     *
     * @param action the action intent
     * @return true if the deck needs to draw cards corresponding to the intent
     */
    public boolean shouldProcessAction(String action);

    /**
     * Draw the deck
     *
     * @param action the action intent
     * @param appIds a list of app / activities
     * @return the cards to add and the ids of the cards to remove
     * @throws Exception
     */
    public ProcessedCards drawCards(
            final String action,
            final List<AppId> appIds) throws Exception;

    /**
     * Draw the deck
     *
     * @param action the action intent
     * @return the cards to add and the ids of the cards to remove
     * @throws Exception
     */
    public ProcessedCards drawCards(final String action) throws Exception;
}
