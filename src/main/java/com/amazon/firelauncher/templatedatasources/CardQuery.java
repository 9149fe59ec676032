package com.amazon.firelauncher.templatedatasources;

import com.amazon.firecard.consumer.GetCardsCallback;

/**
 * Interface that represents a card query when getting cards from the {@link com.amazon.firecard.consumer.CardConsumerClient}
 *
 * Such a query can be used to get additional cards from the {@link com.amazon.firecard.consumer.CardConsumerClient} without
 * having to refresh the entire {@link com.amazon.firecard.consumer.CardConsumer} target.
 */
interface CardQuery {

    /**
     * Executes the query and runs the callback on completion.
     *
     * Execution can also be performed in a background thread.  The result of the query can be
     * consumed using the {@link GetCardsCallback} whenever at the time that it makes the most sense.
     *
     * @note Caller should not assume anything about the state and contents of the {@link GetCardsCallback} until it is no
     * longer executing in a background thread.
     *
     * @param callback callback that will be executed on completion of the query
     */
    void execute(GetCardsCallback callback);
}
