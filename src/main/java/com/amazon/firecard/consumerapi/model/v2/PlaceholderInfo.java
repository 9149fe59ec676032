package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

/**
 * This object represents placeholder info.
 */
@AutoValue
@JsonDeserialize(builder = AutoValue_PlaceholderInfo.Builder.class)
public abstract class PlaceholderInfo {

    /**
     * Invoke AutoValue's builder interface.
     *
     * @return AutoValue Builder
     */
    public static Builder builder() {
        // Both IDs are required. build() throws if either was never set, and each setter rejects
        // null. JSON must carry both "onDeviceCardId" and "onDeviceProducerId" to deserialize.
        return new AutoValue_PlaceholderInfo.Builder();
    }

    /**
     * Get onDeviceCardId.
     *
     * @return onDeviceCardId.
     */
    @JsonProperty("onDeviceCardId")
    public abstract String onDeviceCardId();

    /**
     * Get onDeviceProducerId.
     *
     * @return onDeviceProducerId.
     */
    @JsonProperty("onDeviceProducerId")
    public abstract String onDeviceProducerId();

    /**
     * Providing a custom builder here to support static builder pattern in AutoValue.
     */
    @AutoValue.Builder
    public interface Builder {

        /**
         * Set onDeviceCardId.
         *
         * @param onDeviceCardId to be set.
         * @return current builder object
         */
        @JsonProperty("onDeviceCardId")
        Builder onDeviceCardId(String onDeviceCardId);

        /**
         * Set onDeviceProducerId.
         *
         * @param onDeviceProducerId to be set.
         * @return current builder object
         */
        @JsonProperty("onDeviceProducerId")
        Builder onDeviceProducerId(String onDeviceProducerId);

        /**
         * Build a PlaceholderInfo object.
         *
         * @return PlaceholderInfo immutable object instance.
         */
        PlaceholderInfo build();
    }
}
