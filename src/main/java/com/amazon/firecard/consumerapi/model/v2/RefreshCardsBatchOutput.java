package com.amazon.firecard.consumerapi.model.v2;

import com.amazon.firecard.consumerapi.model.v1.Output;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

/**
 * This object represents the output of RefreshCardsBatch API.
 */
@AutoValue
@JsonDeserialize(builder = AutoValue_RefreshCardsBatchOutput.Builder.class)
public abstract class RefreshCardsBatchOutput implements Output {

    /**
     * Invoke AutoValue's builder interface.
     *
     * @return AutoValue Builder
     */
    public static Builder builder() {
        // cards, targets and message are all required, including message from Output. An operation
        // with nothing to report must still pass empty lists and a message string. build() throws
        // for any property that was never set, and the setters reject null.
        return new AutoValue_RefreshCardsBatchOutput.Builder();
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
     * Get 'targets'.
     * Updated list of targets.
     *
     * @return targets.
     */
    @JsonProperty("targets")
    public abstract List<Target> targets();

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
         * Set `targets`.
         *
         * @param targets to be set.
         * @return current builder object
         */
        @JsonProperty("targets")
        Builder targets(List<Target> targets);

        /**
         * Set message.
         *
         * @param message to be set.
         * @return current builder object
         */
        @JsonProperty("message")
        Builder message(String message);

        /**
         * Build a RefreshCardsBatchOutput object.
         *
         * @return RefreshCardsBatchOutput immutable object instance.
         */
        RefreshCardsBatchOutput build();
    }
}
