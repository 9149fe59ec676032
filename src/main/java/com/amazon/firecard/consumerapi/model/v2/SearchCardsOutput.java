package com.amazon.firecard.consumerapi.model.v2;

import com.amazon.firecard.consumerapi.model.v1.Output;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

/**
 * SearchCardsOutput object containing cards, message, errors, and cachingPolicy.
 */
@AutoValue
@JsonDeserialize(builder = AutoValue_SearchCardsOutput.Builder.class)
public abstract class SearchCardsOutput implements Output {

    /**
     * Invoke AutoValue's builder interface
     *
     * @return AutoValue Builder
     */
    public static Builder builder() {
        // cards and message are required, and setting either to null throws at once. errors and
        // cachingPolicy are optional and stay null when their keys are absent or null. Readers
        // must null-check both optional fields instead of assuming an empty error list or a
        // default policy.
        return new AutoValue_SearchCardsOutput.Builder();
    }

    /**
     * Get the cards
     *
     * @return cards
     */
    @JsonProperty("cards")
    public abstract List<CloudCard> cards();

    /**
     * Get the message
     *
     * @return message
     */
    @Override
    @JsonProperty("message")
    public abstract String message();

    /**
     * Get the errors
     *
     * @return errors
     */
    @Nullable
    @JsonProperty("errors")
    public abstract List<ErrorInfo> errors();

    /**
     * Get the cachingPolicy
     *
     * @return cachingPolicy
     */
    @Nullable
    @JsonProperty("cachingPolicy")
    public abstract CachingPolicy cachingPolicy();

    /**
     * Providing a custom builder here to support static builder pattern in AutoValue
     */
    @AutoValue.Builder
    public interface Builder {

        /**
         * Set the cards
         *
         * @param cards cards to be set
         * @return current builder object
         */
        @JsonProperty("cards")
        Builder cards(List<CloudCard> cards);

        /**
         * Set the message
         *
         * @param message message to be set
         * @return current builder object
         */
        @JsonProperty("message")
        Builder message(String message);

        /**
         * Set the errors
         *
         * @param errors errors to be set
         * @return current builder object
         */
        @JsonProperty("errors")
        Builder errors(@Nullable List<ErrorInfo> errors);

        /**
         * Set the cachingPolicy
         *
         * @param cachingPolicy cachingPolicy to be set
         * @return current builder object
         */
        @JsonProperty("cachingPolicy")
        Builder cachingPolicy(@Nullable CachingPolicy cachingPolicy);

        /**
         * Build an SearchCardsOutput object
         *
         * @return SearchCardsOutput immutable object instance
         */
        SearchCardsOutput build();
    }
}
