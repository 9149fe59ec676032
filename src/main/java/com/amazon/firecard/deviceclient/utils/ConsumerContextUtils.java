/*
 * Static helper that builds a CustomConsumerContext from a producer id and an attribute map
 * through the model's builder; the class itself cannot be instantiated.
 */
package com.amazon.firecard.deviceclient.utils;

import com.amazon.firecard.consumerapi.model.v1.CustomConsumerContext;

import java.util.Map;

public class ConsumerContextUtils {

    public static CustomConsumerContext buildCustomContext(String producerId, Map<String, String> attributes) {
        return CustomConsumerContext.builder()
                .producerId(producerId)
                .attributes(attributes)
                .build();
    }

    private ConsumerContextUtils() {
        // Throwing here also blocks construction through reflection, not only direct calls.
        throw new AssertionError("No ConsumerContextUtils instances");
    }
}
