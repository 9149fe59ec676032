package com.amazon.heroshoveler.producer;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.producer.CardProducerClient;
import com.amazon.firecard.producer.CardProducerClientException;
import com.amazon.firecard.utility.FireLog;

import java.util.List;

/**
 * Publishes the cards of one producer. Each update replaces every card the producer posted
 * before, so an empty list removes them all.
 */
public class CardProducer {
    private static final String TAG = FireLog.getTag(CardProducer.class);

    private final Context context;
    private final String producerId;

    public CardProducer(Context context, String producerId) {
        this.context = context;
        this.producerId = producerId;
    }

    /**
     * Replaces the producer's cards with the given ones. A failure of the card client is logged
     * and the cards already posted stay as they were.
     */
    public void updateCards(List<Card> cards) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Updating %d cards of %s", cards.size(), producerId));
        }
        try {
            CardProducerClient.create(context, producerId).replaceAll(cards);
        } catch (CardProducerClientException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Unable to update cards of " + producerId, e);
            }
        }
    }
}
