package com.amazon.firecard.consumer;

import com.amazon.firecard.Card;

import java.util.List;

/**
 * Every callback is a no-op, so a subclass overrides only the events it needs. Callbacks run on
 * the handler's looper if one was given, otherwise on the thread delivering the event. equals is
 * not overridden here, so duplicate registration is judged by instance identity unless a subclass
 * overrides equals.
 */
public abstract class ConsumerEventListener {

    /**
     * Called when cards are added through the client. Does nothing by default.
     *
     * @param cards       List of cards added to consumer
     * @param batchId     an identifier of the batch, may be null
     * @param isLastEvent whether this is the last event of the batch
     */
    public void onAdded(final List<Card> cards, Long batchId, boolean isLastEvent) {
    }

    /**
     * Called when cards are deleted through the client. Does nothing by default.
     *
     * @param producerId  Id of the producer associated with the cards deleted
     * @param cardIds     Ids of the cards deleted
     * @param batchId     an identifier of the batch, may be null
     * @param isLastEvent whether this is the last event of the batch
     */
    public void onDeleted(final String producerId, final List<String> cardIds, Long batchId, boolean isLastEvent) {
    }

    /**
     * Called when the cards have been refreshed. Does nothing by default.
     */
    public void onRefreshed() {
    }
}
