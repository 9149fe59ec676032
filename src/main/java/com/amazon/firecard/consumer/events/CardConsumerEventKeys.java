package com.amazon.firecard.consumer.events;

/**
 * Keys for the various values provided by consumer events.
 */
public final class CardConsumerEventKeys {
    /**
     * Holds constants only and cannot be instantiated. KEY_EVENT_ID, KEY_TYPE and KEY_PRODUCER_IDS
     * use the same strings as the keys in CardConsumerEvent.
     */
    private CardConsumerEventKeys() {}

    /** The key for retrieving event IDs. */
    public static final String KEY_EVENT_ID = "eventId";

    /** The key for retrieving versions. */
    public static final String KEY_VERSIONS = "versions";

    /** The key for retrieving event type. */
    public static final String KEY_TYPE = "type";

    /** The key for retrieving the target IDs of the event. */
    public static final String KEY_TARGET_IDS = "targetIds";

    /** The key for retrieving the producer IDs of the event. */
    public static final String KEY_PRODUCER_IDS = "producerIds";

    /** The key for retrieving the trigger event. */
    public static final String KEY_TRIGGER_EVENT = "triggerEvent";
}
