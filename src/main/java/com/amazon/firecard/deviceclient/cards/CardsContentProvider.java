package com.amazon.firecard.deviceclient.cards;

import com.amazon.firecard.Card;

import java.util.List;

/**
 * Contract for the content provider used to persist and retrieve cards on device.
 */
public interface CardsContentProvider {
    /**
     * Adds the specified cards into persistent storage.
     *
     * @return the number of cards added.
     */
    int addCards(List<Card> cards) throws Exception;

    /**
     * Delete the specified card from persistent storage.
     *
     * @param producerId the producer of the card.
     * @param cardId the id of the card.
     * @return the number of cards deleted.
     */
    int deleteCard(String producerId, String cardId) throws Exception;

    /**
     * Delete all cards from persistent storage.
     *
     * @param producerId the producer for which to delete all cards.
     * @return the number of cards deleted.
     */
    int deleteAllForProducer(String producerId) throws Exception;

    /**
     * Delete all cards from persistent storage for a given target
     *
     * @param producerId The producer for which to delete all cards
     * @param targetId The target from which cards should be deleted
     * @return the number of cards deleted
     */
    int deleteAllFromTarget(final String producerId, String targetId) throws Exception;
}
