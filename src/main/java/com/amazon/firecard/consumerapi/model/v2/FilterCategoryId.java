package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

/**
 * FilterCategoryId object containing an id and itemIds.
 */
@AutoValue
@JsonDeserialize(builder = AutoValue_FilterCategoryId.Builder.class)
public abstract class FilterCategoryId {

    /**
     * Invoke AutoValue's builder interface
     *
     * @return AutoValue Builder
     */
    public static Builder builder() {
        // Both properties are required. build() throws if either was never set, and a null id or
        // itemIds is rejected. itemIds nests further FilterCategoryId values, so every leaf must
        // carry an empty list rather than leave the key out.
        return new AutoValue_FilterCategoryId.Builder();
    }


    /**
     * Get the id
     *
     * @return id
     */
    @JsonProperty("id")
    public abstract String id();

    /**
     * Get the itemIds
     *
     * @return itemIds
     */
    @JsonProperty("itemIds")
    public abstract List<FilterCategoryId> itemIds();

    /**
     * Providing a custom builder here to support static builder pattern in AutoValue
     */
    @AutoValue.Builder
    public interface Builder {

        /**
         * Set the id
         *
         * @param id id to be set
         * @return current builder object
         */
        @JsonProperty("id")
        Builder id(String id);

        /**
         * Set the itemIds
         *
         * @param itemIds itemIds to be set
         * @return current builder object
         */
        @JsonProperty("itemIds")
        Builder itemIds(List<FilterCategoryId> itemIds);

        /**
         * Build an immutable FilterCategoryId object
         *
         * @return FilterCategoryId immutable object instance
         */
        FilterCategoryId build();
    }
}
