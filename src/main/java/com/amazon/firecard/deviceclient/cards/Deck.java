/*
 * Source of cards for syncing, queried in three shapes: all cards keyed by producer id, one
 * producer's card list, or a target's full response including skipped cards.
 */
package com.amazon.firecard.deviceclient.cards;

import com.amazon.firecard.Card;
import com.amazon.firecard.deviceclient.CardProducer;
import com.amazon.firecard.deviceclient.clients.GetCardsResponse;

import java.util.List;
import java.util.Map;

public interface Deck {
    Map<String, List<Card>> getCards(CardProducer.Event eventType, String eventId) throws Exception;

    List<Card> getCardsForProducer(String producerId, CardProducer.Event eventType, String eventId) throws Exception;

    GetCardsResponse getCardsForTarget(String targetId, CardProducer.Event event, String eventId, String triggerType) throws Exception;
}
