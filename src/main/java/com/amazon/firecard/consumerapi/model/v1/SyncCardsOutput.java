/*
 * Immutable sync response in the same shape as SyncCardsInput: a list of cards to add or update
 * and the card ids to delete for each producer. It adds the Output message and an optional
 * partialSuccess flag. It is built with builder() or from JSON through the generated builder.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.amazon.firecard.Card;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

@AutoValue
@JsonDeserialize(builder = AutoValue_SyncCardsOutput.Builder.class)
public abstract class SyncCardsOutput implements Output {

    public static Builder builder() {
        return new AutoValue_SyncCardsOutput.Builder();
    }

    /**
     * List of cards to add or update
     */
    @JsonProperty("updatedCards")
    public abstract List<Card> updatedCards();

    /**
     * Map from producerId to list of cardIds that should be deleted
     */
    @JsonProperty("deletedCards")
    public abstract Map<String, List<String>> deletedCards();

    /**
     * Human readable string describing outcome of the SyncCards API call
     */
    @Override
    @JsonProperty("message")
    public abstract String message();

    /**
     * This is a boxed Boolean so it can be absent, which makes null, true and false three distinct
     * outcomes. Unboxing a null into a primitive boolean throws NullPointerException, so check for
     * null first.
     */
    @JsonProperty("partialSuccess")
    public abstract @Nullable Boolean partialSuccess();

    @AutoValue.Builder
    public interface Builder {
        @JsonProperty("updatedCards")
        Builder updatedCards(List<Card> updatedCards);

        @JsonProperty("deletedCards")
        Builder deletedCards(Map<String, List<String>> deletedCards);

        @JsonProperty("message")
        Builder message(String message);

        @JsonProperty("partialSuccess")
        Builder partialSuccess(@Nullable Boolean partialSuccess);

        /**
         * build() throws unless updatedCards, deletedCards and message were all set, so pass an
         * empty list or map when there is nothing to report.
         */
        SyncCardsOutput build();
    }
}
