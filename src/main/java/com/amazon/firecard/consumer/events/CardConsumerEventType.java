package com.amazon.firecard.consumer.events;

/**
 * List of events raised to the consumer.
 */
public final class CardConsumerEventType {
    /**
     * Holds constants only. Types are plain strings, so compare them with equals, not ==.
     */
    private CardConsumerEventType() {}

    /**
     * Event type indicating that the set of card definitions
     * should be reconciled from all producers.
     */
    public static final String SYNC_ALL = "SYNC_ALL";

    /**
     * Event type indicating from which producers the set of
     * card definitions should be reconciled.
     */
    public static final String SYNC_FROM_PRODUCERS = "SYNC_FROM_PRODUCERS";

    /**
     * Event type indicating for which targets card definitions should be
     * reconciled.
     */
    public static final String SYNC_FROM_TARGETS = "SYNC_FROM_TARGETS";
}
