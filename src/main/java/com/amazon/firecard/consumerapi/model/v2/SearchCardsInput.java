package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

/**
 * SearchCardsInput object containing cardConsumer, filterCategoryIds, and target.
 */
@AutoValue
@JsonDeserialize(builder = AutoValue_SearchCardsInput.Builder.class)
public abstract class SearchCardsInput {

    /**
     * Invoke AutoValue's builder interface
     *
     * @return AutoValue Builder
     */
    public static Builder builder() {
        // All three properties are required. The builder parameter is named target, but Jackson
        // matches on the annotated name "targetId". filterCategoryIds holds nested
        // FilterCategoryId trees, and each level must carry its own itemIds list.
        return new AutoValue_SearchCardsInput.Builder();
    }

    /**
     * Get the cardConsumer
     *
     * @return cardConsumer
     */
    @JsonProperty("cardConsumer")
    public abstract CardConsumer cardConsumer();

    /**
     * Get the filterCategoryIds
     *
     * @return filterCategoryIds
     */
    @JsonProperty("filterCategoryIds")
    public abstract List<FilterCategoryId> filterCategoryIds();

    /**
     * Get the target
     *
     * @return target
     */
    @JsonProperty("targetId")
    public abstract String targetId();

    /**
     * Providing a custom builder here to support static builder pattern in AutoValue
     */
    @AutoValue.Builder
    public interface Builder {

        /**
         * Set the cardConsumer
         *
         * @param cardConsumer cardConsumer to be set
         * @return current builder object
         */
        @JsonProperty("cardConsumer")
        Builder cardConsumer(CardConsumer cardConsumer);

        /**
         * Set the filterCategoryIds
         *
         * @param filterCategoryIds filterCategoryIds to be set
         * @return current builder object
         */
        @JsonProperty("filterCategoryIds")
        Builder filterCategoryIds(List<FilterCategoryId> filterCategoryIds);

        /**
         * Set the target
         *
         * @param target to be set
         * @return current builder object
         */
        @JsonProperty("targetId")
        Builder targetId(String target);

        /**
         * Build an SearchCardsInput object
         *
         * @return SearchCardsInput immutable object instance
         */
        SearchCardsInput build();
    }
}
