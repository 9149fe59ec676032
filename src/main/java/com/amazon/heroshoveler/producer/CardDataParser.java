package com.amazon.heroshoveler.producer;

import android.content.Context;

import com.amazon.firecard.Card;

import java.util.List;

/**
 * Turns the data of a {@link DataProvider} into the cards of one producer.
 *
 * @param <T> the type of data parsed
 */
public abstract class CardDataParser<T> {
    protected final Context context;
    protected final String producerId;

    public CardDataParser(Context context, String producerId) {
        this.context = context;
        this.producerId = producerId;
    }

    /**
     * @param data the data delivered by the provider
     * @return the cards to post, never null
     */
    public abstract List<Card> getCards(T data);
}
