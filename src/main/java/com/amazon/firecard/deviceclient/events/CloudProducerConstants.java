/*
 * Holds the intent action and the extra keys that FireCardServiceEventSender uses to pack a
 * producer event into an Intent for CloudCardEventService.
 */
package com.amazon.firecard.deviceclient.events;

/**
 * Contains keys corresponding to fields for CloudProducerEventActions to be moved between
 * FireCardServiceEventSender and CloudCardEventService.
 */
public final class CloudProducerConstants {
    public static final String ACTION_SEND_CARD_EVENT = "com.amazon.firecard.action.SEND_CARD_EVENT";
    public static final String KEY_TARGET = "TARGET";
    public static final String KEY_TARGETS = "TARGETS";
    public static final String KEY_PRODUCER_IDS = "PRODUCER_IDS";
    public static final String KEY_CONTENT_TYPE = "CONTENT_TYPE";
    public static final String KEY_EVENT_CONTENT = "EVENT_CONTENT";
    public static final String KEY_ACTION_TYPE = "ACTION_TYPE";

    private CloudProducerConstants() {
        // Throwing here, and not only keeping the constructor private, also stops instances being
        // made through reflection.
        throw new AssertionError("No CloudProducerConstants instances");
    }
}
