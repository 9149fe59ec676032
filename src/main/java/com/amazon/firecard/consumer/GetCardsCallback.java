package com.amazon.firecard.consumer;

import com.amazon.firecard.Card;

import java.util.List;

/**
 * Callback for asynchronous CDA queries.
 */
public interface GetCardsCallback {

    /**
     * Called with {@link Card} obtained from CDA queries. This method is called on the worker thread.
     *
     * @param cards {@link List} of {@link Card} that were queried. Empty if no Cards were found.
     */
    void onCardsReceived(final List<Card> cards);
}
