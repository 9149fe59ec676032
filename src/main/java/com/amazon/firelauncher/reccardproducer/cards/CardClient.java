package com.amazon.firelauncher.reccardproducer.cards;

import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.producer.CardProducerClient;
import com.amazon.firecard.producer.CardProducerClientException;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Manages new recommendations cards for launcher
 */
class CardClient {
    private static final String TAG = FireLog.getTag(CardClient.class);

    private final CardProducerClient client;

    /**
     * Wraps a {@link CardProducerClient} to interact with launcher.
     *
     * @param client A {@link CardProducerClient} to interact with launcher.
     */
    CardClient(final CardProducerClient client) {
        this.client = client;
    }

    /**
     * Maps cards to their ids only so they can be logged.
     */
    private static String cardsToString(final List<Card> cards) {
        final List<String> cardIds = new ArrayList<>(cards.size());
        for (final Card card : cards) {
            cardIds.add(card.getCardId());
        }
        return cardIdsToString(cardIds);
    }

    private static String cardIdsToString(final List<String> cardIds) {
        // We only create this string if we are debuggable and if the cardIds is non empty to speed up production builds.
        if (cardIds.isEmpty() || !RuntimeUtils.isDebuggable()) {
            return "";
        } else {
            final StringBuilder sb = new StringBuilder();
            sb.append("{");

            final Iterator<String> iterator = cardIds.iterator();
            while (iterator.hasNext()) {
                sb.append(iterator.next());
                if (iterator.hasNext()) {
                    sb.append(", ");
                }
            }

            sb.append("}");
            return sb.toString();
        }
    }

    /**
     * Replaces all cards of the producer, or deletes them all if the list is empty.
     *
     * @param cards      A list of {@link Card cards} to set.
     * @param producerId A string that represents the namespace of this producer.
     */
    synchronized void set(final List<Card> cards, final String producerId) throws CardProducerClientException {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            // The card id string is built only when INFO logging is enabled.
            FireLog.i(TAG, String.format("CardClient: Setting %d card %s by producer %s",
                    cards.size(), cardsToString(cards), producerId));
        }

        // An empty list is sent as deleteAll rather than as replaceAll with no cards.
        if (cards.isEmpty()) {
            client.deleteAll();
        } else {
            client.replaceAll(cards);
        }
    }

    /**
     * Pushes cards to the {@link CardProducerClient}.
     *
     * @param cards A list of {@link Card cards} to push.
     */
    synchronized void push(final List<Card> cards) throws CardProducerClientException {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            // This logs the client's own producer id, whereas set logs the id passed in by its
            // caller.
            FireLog.i(TAG, String.format("CardClient: Pushing %d card %s by producer %s",
                    cards.size(), cardsToString(cards), client.getProducerId()));
        }

        client.push(cards);
    }
}
