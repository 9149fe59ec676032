package com.amazon.firecard.consumer;

import android.content.Context;
import android.net.Uri;

import com.amazon.firecard.CardValidationException;

/**
 * Entry point for consumers reading {@link com.amazon.firecard.Card Card}s from the CDA and listening for changes.
 * <p>
 * Create an instance with {@link #createClient(Context, boolean) createClient}.
 */
public abstract class CardConsumerClient {

    /**
     * Creates and initializes a consumer client.
     *
     * @param context context whose application context gives access to the CDA.
     * @param isLocal true if the CDA provider runs in the caller's process.
     * @return an initialized client.
     */
    public static CardConsumerClient createClient(final Context context, final boolean isLocal) {
        final DefaultConsumerClient client = new DefaultConsumerClient(context, isLocal);
        client.init();
        return client;
    }

    /**
     * Gets the cards of a target.
     *
     * @param targetId the target whose cards are read.
     * @param callback called on a worker thread with the cards.
     * @throws CardValidationException if an argument is null.
     */
    public abstract void getCards(String targetId, GetCardsCallback callback) throws CardValidationException;

    /**
     * Gets the cards matching a query.
     *
     * @param selection the first query argument.
     * @param selectionArgs the second query argument.
     * @param sortOrder the third query argument.
     * @param callback called on a worker thread with the cards.
     * @throws CardValidationException if the callback is null.
     */
    public abstract void getCards(String selection, String[] selectionArgs, String sortOrder, GetCardsCallback callback)
            throws CardValidationException;

    /**
     * Gets the cards a CDA uri names.
     *
     * @param uri the CDA uri.
     * @param callback called on a worker thread with the cards.
     * @throws CardValidationException if the callback is null.
     */
    public abstract void getCards(Uri uri, GetCardsCallback callback) throws CardValidationException;

    /**
     * Adds a listener for card changes of a target.
     *
     * @param targetId the target.
     * @param listener the listener.
     * @throws CardValidationException if an argument is null.
     */
    public abstract void addEventListener(String targetId, ConsumerEventListener listener)
            throws CardValidationException;

    /**
     * Removes a listener added with {@link #addEventListener}.
     *
     * @param targetId the target.
     * @param listener the listener.
     * @throws CardValidationException if an argument is null.
     */
    public abstract void removeEventListener(String targetId, ConsumerEventListener listener)
            throws CardValidationException;

    /**
     * Asks the CDA to have a producer refresh its cards.
     *
     * @param producerId the producer.
     * @return true if the CDA sent the refresh.
     * @throws CardValidationException if the producer id is empty.
     */
    public abstract boolean sendProducerRefresh(String producerId) throws CardValidationException;

    /**
     * Asks the CDA to have a producer refresh its cards, even if its sync state is current.
     *
     * @param producerId the producer.
     * @return true if the CDA sent the refresh.
     * @throws CardValidationException if the producer id is empty.
     */
    public abstract boolean sendProducerForceRefresh(String producerId) throws CardValidationException;

    /**
     * Releases the client's worker, observer and CDA connection.
     */
    public abstract void tearDown();
}
