/*
 * Each CardProducerClient call becomes a MessageBuilder from CardMessageBuilders. send packs the
 * built message into an Intent for ProducerActionService, together with the producer id, and
 * starts that service. The target-scoped operations throw CardProducerClientException without
 * sending anything, and isFeatureSupported reports no features.
 */
package com.amazon.firecard.producer;

import android.content.Context;
import android.content.Intent;

import com.amazon.firecard.Card;

import java.util.List;

/**
 * Sends cards to a CDA that predates the card provider: each operation becomes a {@link android.os.Message Message}
 * that {@link ProducerActionService} hands to the CDA's producer service.
 */
class ServiceProducerClient extends CardProducerClient {
    private final Context context;
    private final String producerId;

    ServiceProducerClient(final Context context, final String producerId) {
        this.context = context;
        this.producerId = producerId;
    }

    @Override
    public String getProducerId() {
        return producerId;
    }

    @Override
    public void push(final List<Card> cards) throws CardProducerClientException {
        send(CardMessageBuilders.newPush(producerId, cards));
    }

    @Override
    public void replaceAll(final List<Card> cards) throws CardProducerClientException {
        send(CardMessageBuilders.newReplace(producerId, cards));
    }

    @Override
    public void replaceAllForTarget(final String targetDeviceType, final List<Card> cards)
            throws CardProducerClientException {
        // Always throws, and nothing is sent.
        throw unsupported("replaceAllForTarget");
    }

    @Override
    public void delete(final List<String> cardIds) throws CardProducerClientException {
        // An empty list would make the CDA delete every card of the producer.
        if (cardIds == null || cardIds.isEmpty()) {
            return;
        }
        send(CardMessageBuilders.newDelete(producerId, cardIds));
    }

    @Override
    public void deleteAll() throws CardProducerClientException {
        send(CardMessageBuilders.newDelete(producerId));
    }

    @Override
    public void deleteAllFromTarget(final String targetDeviceType) throws CardProducerClientException {
        throw unsupported("deleteAllFromTarget");
    }

    @Override
    public boolean isFeatureSupported(final String feature) {
        // No feature is reported, whatever the name.
        return false;
    }

    /**
     * Returns the exception rather than throwing it, so each caller throws it itself.
     */
    private CardProducerClientException unsupported(final String operation) {
        return new CardProducerClientException(operation + " is not supported by this CDA", null);
    }

    private void send(final MessageBuilder builder) throws CardProducerClientException {
        // The message is built eagerly with this Context and travels as an extra next to the
        // producer id.
        final Intent intent = new Intent(context, ProducerActionService.class)
                .putExtra(ProducerActionService.EXTRA_MESSAGE, builder.build(context))
                .putExtra(ProducerActionService.EXTRA_PRODUCER_ID, producerId);
        try {
            // startService returns null when no matching service is found, which here means the
            // app does not declare ProducerActionService.
            if (context.startService(intent) == null) {
                throw new CardProducerClientException("ProducerActionService is not declared by " + context.getPackageName(), null);
            }
        } catch (final IllegalStateException | SecurityException e) {
            // Android throws IllegalStateException when background start limits block the start
            // and SecurityException when permission is missing; both are wrapped with their cause.
            throw new CardProducerClientException("Unable to start ProducerActionService", e);
        }
    }
}
