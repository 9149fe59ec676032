package com.amazon.firecard.consumerapi.model.v2;

import com.amazon.firecard.consumerapi.model.v1.Output;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

/**
 * This object represents the output of RefreshProducersForTarget API.
 */
@AutoValue
@JsonDeserialize(builder = AutoValue_RefreshProducersForTargetOutput.Builder.class)
public abstract class RefreshProducersForTargetOutput implements Output {

    /**
     * Invoke AutoValue's builder interface.
     *
     * @return AutoValue Builder
     */
    public static Builder builder() {
        // cards and message are both required, so an empty result is an empty list, never null.
        // build() throws if either one is left unset.
        return new AutoValue_RefreshProducersForTargetOutput.Builder();
    }

    /**
     * Get 'cards'.
     * Updated list of cards.
     *
     * @return cards.
     */
    @JsonProperty("cards")
    public abstract List<CloudCard> cards();

    /**
     * Get 'message'.
     * Operation result message.
     *
     * @return message.
     */
    @Override
    @JsonProperty("message")
    public abstract String message();

    /**
     * Providing a custom builder here to support static builder pattern in AutoValue.
     */
    @AutoValue.Builder
    public interface Builder {

        /**
         * Set `cards`.
         *
         * @param cards to be set.
         * @return current builder object
         */
        @JsonProperty("cards")
        Builder cards(List<CloudCard> cards);

        /**
         * Set message.
         *
         * @param message to be set.
         * @return current builder object
         */
        @JsonProperty("message")
        Builder message(String message);

        /**
         * Build a RefreshProducersForTargetOutput object.
         *
         * @return RefreshProducersForTargetOutput immutable object instance.
         */
        RefreshProducersForTargetOutput build();
    }
}
