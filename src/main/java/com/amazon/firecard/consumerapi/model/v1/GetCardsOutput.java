package com.amazon.firecard.consumerapi.model.v1;

import com.amazon.firecard.Card;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Only message is required. cards and skippedCards may both be null, so callers must check them
 * before iterating.
 */
@AutoValue
@JsonDeserialize(builder = AutoValue_GetCardsOutput.Builder.class)
public abstract class GetCardsOutput implements Output {

    public static Builder builder() {
        return new AutoValue_GetCardsOutput.Builder();
    }

    /**
     * @return a List of cards the consumer requested, or null
     */
    @JsonProperty("cards")
    public abstract @Nullable List<Card> cards();

    /**
     * Human readable string describing outcome of the GetCards API call
     */
    @Override
    @JsonProperty("message")
    public abstract String message();

    /**
     * @return a Map of producerId to the set of cards that were not returned for that producerId, or null
     */
    @JsonProperty("skippedCards")
    public abstract @Nullable Map<String, Set<String>> skippedCards();

    @AutoValue.Builder
    public interface Builder{
        @JsonProperty("message")
        Builder message(String message);

        @JsonProperty("cards")
        Builder cards(@Nullable List<Card> cards);

        /**
         * Keys are producer ids; a map holds one set per producer, so skipped ids for the same
         * producer must be merged into that set.
         */
        @JsonProperty("skippedCards")
        Builder skippedCards(@Nullable Map<String, Set<String>> skippedCards);

        GetCardsOutput build();
    }
}
