/*
 * Implements Deck by forwarding each query to ConsumerApiClient. Only getCards reshapes the
 * result, grouping the returned cards by producer id, while the per-producer and per-target
 * queries return the client's data as received.
 */
package com.amazon.firecard.deviceclient.cards;

import com.amazon.firecard.Card;
import com.amazon.firecard.deviceclient.CardProducer;
import com.amazon.firecard.deviceclient.clients.ConsumerApiClient;
import com.amazon.firecard.deviceclient.clients.GetCardsResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link Deck} that represents all the cards on consumer service
 */
class ConsumerServiceDeck implements Deck {
    private final ConsumerApiClient consumerApiClient;

    ConsumerServiceDeck(final ConsumerApiClient consumerApiClient) {
        this.consumerApiClient = consumerApiClient;
    }

    @Override
    public Map<String, List<Card>> getCards(CardProducer.Event event, String eventId) throws Exception {
        return groupedCards(consumerApiClient.getAllCards(event, eventId).getCards());
    }

    @Override
    public List<Card> getCardsForProducer(String producerId, CardProducer.Event eventType, String eventId) throws Exception {
        return consumerApiClient.getCardsForProducer(producerId, eventType, eventId).getCards();
    }

    @Override
    public GetCardsResponse getCardsForTarget(String targetId, CardProducer.Event event, String eventId, String triggerType) throws Exception {
        return consumerApiClient.getCardsForTarget(targetId, event, eventId, triggerType);
    }

    /**
     * Groups the cards into a HashMap from producer id to that producer's cards, keeping response
     * order within each list. Key order is unspecified, an empty input gives an empty map, and a
     * null producer id becomes its own key.
     */
    private Map<String, List<Card>> groupedCards(List<Card> cards) {
        Map<String, List<Card>> cardsMap = new HashMap<>();

        for(Card card : cards) {
            String producerId = card.getProducerId();
            if (!cardsMap.containsKey(producerId)) {
                cardsMap.put(producerId, new ArrayList<Card>());
            }
            List<Card> producerCards = cardsMap.get(producerId);
            producerCards.add(card);
        }

        return cardsMap;
    }
}
