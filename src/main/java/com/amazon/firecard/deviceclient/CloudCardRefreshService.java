package com.amazon.firecard.deviceclient;

import android.content.Context;
import android.content.Intent;

/**
 * Service to refresh all cards for a target. {@link CardProducer.Event#REFRESH_TARGET} is triggered
 * for the specified target.
 *
 * @see CardProducer.Event#REFRESH_TARGET
 */
public class CloudCardRefreshService {
    private static CloudCardRefreshService instance;

    private final CardProducer cardProducer;

    /**
     * Lazy singleton that keeps the application context. Contexts passed on later calls are
     * ignored.
     */
    public static synchronized CloudCardRefreshService getInstance(final Context context) {
        if (instance == null) {
            instance = new CloudCardRefreshService(
                    new CardProducer.SingletonFactory().create(context.getApplicationContext()));
        }
        return instance;
    }

    /**
     * Only for testing purposes.
     */
    /* package-private */ CloudCardRefreshService(final CardProducer cardProducer) {
        this.cardProducer = cardProducer;
    }

    /**
     * Triggers {@link CardProducer.Event#REFRESH_TARGET} for the specified target.
     *
     * @see CardProducer.Event#REFRESH_TARGET
     *
     * @param target  target to refresh.
     * @return        the {@link CallResult} of handling the event.
     */
    public CallResult refreshTarget(final String target) {
        final Intent intent = new Intent();
        // The target is stored under the "TARGET" extra key, and a null target is put in
        // unchanged.
        intent.putExtra("TARGET", target);
        return cardProducer.handleEvent(CardProducer.Event.REFRESH_TARGET, intent);
    }
}
