package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

/**
 * Wraps the recency list in the order given. Nothing here sorts or deduplicates it.
 */
@AutoValue
@JsonDeserialize(builder = AutoValue_RecencyContext.Builder.class)
public abstract class RecencyContext {

    /**
     * Invoke AutoValue's builder interface.
     *
     * @return AutoValue Builder
     */
    public static Builder builder() {
        // recencyList is required and may not be null. To send no items, pass an empty list.
        return new AutoValue_RecencyContext.Builder();
    }

    /**
     * Get `recencyList`.
     * List containing recently used and launched items.
     *
     * @return RecencyList.
     */
    @JsonProperty("recencyList")
    public abstract List<RecentlyUsedItem> recencyList();

    /**
     * Providing a custom builder here to support static builder pattern in AutoValue.
     */
    @AutoValue.Builder
    public interface Builder {

        /**
         * Set `recencyList`.
         *
         * @param recencyList to be set.
         * @return current builder object
         */
        @JsonProperty("recencyList")
        Builder recencyList(List<RecentlyUsedItem> recencyList);

        /**
         * Build a RecencyContext object.
         *
         * @return RecencyContext immutable object instance.
         */
        RecencyContext build();
    }

}
