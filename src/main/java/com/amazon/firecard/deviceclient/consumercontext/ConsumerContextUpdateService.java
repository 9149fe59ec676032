package com.amazon.firecard.deviceclient.consumercontext;

import android.content.Context;

import com.amazon.firecard.deviceclient.CallResult;
import com.amazon.firecard.deviceclient.CardProducer;

import java.util.Map;

/**
 * Process-wide entry point that records a producer's custom context and tells the card producer
 * about it.
 */
public class ConsumerContextUpdateService {

    private static volatile ConsumerContextUpdateService instance;
    private final CardProducer cardProducer;
    private final CustomContextHolder customContextHolder;

    /**
     * Synchronized so that concurrent first calls build only one instance. Passing the application
     * context keeps an Activity from being held by the singleton.
     */
    public static synchronized ConsumerContextUpdateService getInstance(final Context context) {
        if (instance == null) {
            instance = new ConsumerContextUpdateService(
                    new CardProducer.SingletonFactory().create(context.getApplicationContext()),
                    CustomContextHolder.getInstance());
        }
        return instance;
    }

    ConsumerContextUpdateService(
            final CardProducer cardProducer, final CustomContextHolder customContextHolder) {
        this.cardProducer = cardProducer;
        this.customContextHolder = customContextHolder;
    }

    /**
     * Called whenever custom context for any of the clients has changed. Stores the new custom
     * context and notifies the card producer of the change.
     *
     * @param producerId      producer id for which custom context has been updated
     * @param customContext   New custom context
     */
    public CallResult updateCustomContext(
            final String producerId, final Map<String, String> customContext) {
        // The context is stored before notifying, so handling of CUSTOM_CONTEXT_CHANGED sees the
        // new values.
        customContextHolder.updateCustomContext(producerId, customContext);
        return cardProducer.handleEvent(CardProducer.Event.CUSTOM_CONTEXT_CHANGED);
    }
}
