package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

/**
 * Model representing structure of the collections displayed for cards. The collections are
 * structured as tree, where each node may hold further filter categories.
 */
@AutoValue
@JsonDeserialize(builder = AutoValue_FilterCategory.Builder.class)
public abstract class FilterCategory {

    /**
     * Returns the display text that should be shown for collection.
     */
    @JsonProperty("displayText")
    public abstract String displayText();

    /**
     * Returns the type of the filter.
     */
    @JsonProperty("filterType")
    public abstract String filterType();

    /**
     * Returns the id of the filter category node.
     */
    @JsonProperty("id")
    public abstract String id();

    /**
     * Returns the list of filters under the current node.
     */
    @JsonProperty("items")
    public abstract List<FilterCategory> items();

    /**
     * Every field, items included, is required. A leaf node needs an empty items list rather than
     * null.
     */
    public static Builder builder() {
        return new AutoValue_FilterCategory.Builder();
    }

    /**
     * The parameter name filterCategories has no effect on deserialization; the key read is
     * "items".
     */
    @AutoValue.Builder
    public interface Builder {
        @JsonProperty("displayText")
        Builder displayText(String displayText);

        @JsonProperty("filterType")
        Builder filterType(String filterType);

        @JsonProperty("id")
        Builder id(String id);

        /**
         * Nodes nest through items, so equality and hashing walk the whole subtree below a node.
         */
        @JsonProperty("items")
        Builder items(List<FilterCategory> filterCategories);

        FilterCategory build();
    }
}
