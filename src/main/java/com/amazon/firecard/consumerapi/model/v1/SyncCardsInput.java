/*
 * Immutable sync request that reports card changes as a list of updated Card objects plus deleted
 * card ids grouped under their producerId. Both properties are required at build(), so a request
 * with no changes still needs an empty list and an empty map.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.amazon.firecard.Card;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;
import java.util.Map;

@AutoValue
@JsonDeserialize(builder = AutoValue_SyncCardsInput.Builder.class)
public abstract class SyncCardsInput {

    public static Builder builder() {
        return new AutoValue_SyncCardsInput.Builder();
    }

    /**
     * List of cards that have been updated
     */
    @JsonProperty("updatedCards")
    public abstract List<Card> updatedCards();

    /**
     * Map from producerId to list of cardIds that have been deleted
     */
    @JsonProperty("deletedCards")
    public abstract Map<String, List<String>> deletedCards();

    @AutoValue.Builder
    public interface Builder {
        @JsonProperty("updatedCards")
        Builder updatedCards(List<Card> updatedCards);

        /**
         * Example: {"p1": ["c1", "c2"]} reports cards c1 and c2 of producer p1 as deleted.
         */
        @JsonProperty("deletedCards")
        Builder deletedCards(Map<String, List<String>> deletedCards);

        SyncCardsInput build();
    }
}
