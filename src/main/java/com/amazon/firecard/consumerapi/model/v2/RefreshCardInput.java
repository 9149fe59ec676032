package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

/**
 * This object represents the input for RefreshCard API.
 */
@AutoValue
@JsonDeserialize(builder = AutoValue_RefreshCardInput.Builder.class)
public abstract class RefreshCardInput {

    /**
     * Invoke AutoValue's builder interface.
     *
     * @return AutoValue builder.
     */
    public static Builder builder() {
        // cardId, producerId and targetId are all required. build() throws and names any that were
        // never set, and each setter rejects null. A JSON body missing any of the three keys
        // therefore fails to deserialize instead of producing a partial input.
        return new AutoValue_RefreshCardInput.Builder();
    }

    /**
     * Get 'cardId'.
     * ID of the card being refreshed.
     *
     * @return cardId.
     */
    @JsonProperty("cardId")
    public abstract String cardId();

    /**
     * Get 'producerId'.
     * <p>
     * The producer identifier associated with the card.
     *
     * @return producerId.
     */
    @JsonProperty("producerId")
    public abstract String producerId();

    /**
     * Get 'targetId'.
     * <p>
     * The target identifier associated with the card.
     *
     * @return targetId.
     */
    @JsonProperty("targetId")
    public abstract String targetId();

    /**
     * Providing a custom builder here to support static builder pattern in AutoValue.
     */
    @AutoValue.Builder
    public interface Builder {

        /**
         * Set `cardId`.
         *
         * @param cardId to be set.
         * @return current builder object
         */
        @JsonProperty("cardId")
        Builder cardId(String cardId);

        /**
         * Set `producerId`.
         *
         * @param producerId to be set.
         * @return current builder object
         */
        @JsonProperty("producerId")
        Builder producerId(String producerId);

        /**
         * Set `targetId`.
         *
         * @param targetId to be set.
         * @return current builder object
         */
        @JsonProperty("targetId")
        Builder targetId(String targetId);

        /**
         * Build a RefreshCardInput object.
         *
         * @return RefreshCardInput immutable object instance.
         */
        RefreshCardInput build();
    }
}
