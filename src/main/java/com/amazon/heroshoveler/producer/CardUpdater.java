package com.amazon.heroshoveler.producer;

import android.content.Intent;
import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.cardproducer.utils.Switch;

import java.util.Collections;
import java.util.List;

/**
 * Joins a data provider, a card parser and a card producer: each refresh asks the provider for
 * data and posts the cards parsed from what it delivers. While the feature is switched off the
 * producer's cards are removed instead.
 *
 * @param <T> the type of data the cards are built from
 */
public class CardUpdater<T> {
    private static final String TAG = FireLog.getTag(CardUpdater.class);

    private final CardProducer producer;
    private final DataProvider<T> dataProvider;
    private final CardDataParser<T> dataParser;
    private final Switch remoteSwitch;
    private final Switch weblabSwitch;
    private final String producerId;

    /**
     * @param producer posts the cards
     * @param dataProvider delivers the data
     * @param dataParser builds the cards from the data
     * @param remoteSwitch remote feature toggle
     * @param weblabSwitch experiment toggle, or null when the feature runs no experiment
     * @param producerId id of the producer, used in logs
     */
    public CardUpdater(CardProducer producer, DataProvider<T> dataProvider, CardDataParser<T> dataParser,
                       Switch remoteSwitch, Switch weblabSwitch, String producerId) {
        this.producer = producer;
        this.dataProvider = dataProvider;
        this.dataParser = dataParser;
        this.remoteSwitch = remoteSwitch;
        this.weblabSwitch = weblabSwitch;
        this.producerId = producerId;
    }

    /**
     * Refreshes the cards for the given intent. Its extras are the options of the data request.
     */
    public void refreshCards(Intent intent) {
        if (!isEnabled()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, producerId + " is switched off, removing its cards");
            }
            producer.updateCards(Collections.<Card>emptyList());
            return;
        }
        final DataProvider.Listener<T> listener = new DataProvider.Listener<T>() {
            @Override
            public void onDataReceived(T data) {
                List<Card> cards = dataParser.getCards(data);
                producer.updateCards(cards);
            }
        };
        dataProvider.registerListener(listener);
        try {
            dataProvider.getData(intent.getExtras());
        } finally {
            dataProvider.deregisterListener(listener);
        }
    }

    private boolean isEnabled() {
        return remoteSwitch.enabled() && (weblabSwitch == null || weblabSwitch.enabled());
    }
}
