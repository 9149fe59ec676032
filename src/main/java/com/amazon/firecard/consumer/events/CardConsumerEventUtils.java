package com.amazon.firecard.consumer.events;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Helpers for reading the payloads of consumer events.
 */
public final class CardConsumerEventUtils {

    private CardConsumerEventUtils() {
    }

    /**
     * Splits a payload of comma-separated values.
     *
     * @param str the payload; may be null or empty.
     * @return a modifiable collection of the values, empty for a null or empty payload.
     */
    public static Collection<String> fromJsonString(final String str) {
        final Collection<String> collection = new ArrayList<>();
        if (str != null && !str.isEmpty()) {
            Collections.addAll(collection, str.split(","));
        }
        return collection;
    }
}
