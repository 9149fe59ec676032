/*
 * Every overridden method passes its arguments unchanged to a wrapped client and returns that
 * client's result, so a subclass can replace single methods while the rest keep the wrapped
 * behaviour.
 */
package com.amazon.firecard.consumer;

import android.net.Uri;

import com.amazon.firecard.CardValidationException;

/**
 * Simple wrapper to permit dynamic decorating.
 *
 * @hide
 */
public class CardConsumerClientWrapper extends CardConsumerClient {

    /**
     * Delegate for every forwarded call, fixed at construction; the wrapper adds no other state.
     */
    private final CardConsumerClient base;

    public CardConsumerClientWrapper(final CardConsumerClient base) {
        // No null check is made, so base must be non-null before any method is called.
        this.base = base;
    }

    /**
     * @hide
     */
    @Override
    public void getCards(final String target, GetCardsCallback callback) throws CardValidationException {
        // Any CardValidationException from the wrapped client propagates unchanged; the callback
        // is handed over as is.
        base.getCards(target, callback);
    }

    /**
     * @hide
     */
    @Override
    public void getCards(final String target, final String[] projection, final String selection, GetCardsCallback callback)
            throws CardValidationException {
        base.getCards(target, projection, selection, callback);
    }

    /**
     * @hide
     */
    @Override
    public void getCards(final Uri uri, final GetCardsCallback callback) throws CardValidationException {
        base.getCards(uri, callback);
    }

    /**
     * @hide
     */
    @Override
    public void addEventListener(final String target, final ConsumerEventListener listener) throws CardValidationException {
        base.addEventListener(target, listener);
    }

    /**
     * @hide
     */
    @Override
    public void removeEventListener(final String target, final ConsumerEventListener listener) throws CardValidationException {
        base.removeEventListener(target, listener);
    }

    /**
     * @hide
     */
    @Override
    public boolean sendProducerRefresh(final String producerId) throws CardValidationException {
        // The wrapped client's boolean result is returned without change.
        return base.sendProducerRefresh(producerId);
    }

    /**
     * @hide
     */
    @Override
    public boolean sendProducerForceRefresh(final String producerId) throws CardValidationException {
        return base.sendProducerForceRefresh(producerId);
    }

    /**
     * @hide
     */
    @Override
    public void tearDown() {
        // Only the wrapped client is torn down, since the wrapper holds nothing else to release.
        base.tearDown();
    }
}
