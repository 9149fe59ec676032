package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

/**
 * Pairs an item id with its type. type is a free-form string and is not checked against any
 * constant set.
 */
@AutoValue
@JsonDeserialize(builder = AutoValue_RecentlyUsedItem.Builder.class)
public abstract class RecentlyUsedItem {

    /**
     * Invoke AutoValue's builder interface.
     *
     * @return AutoValue builder.
     */
    public static Builder builder() {
        // id and type are both required. build() throws if either was never set, and both setters
        // reject null.
        return new AutoValue_RecentlyUsedItem.Builder();
    }

    /**
     * Get `id`.
     * ID of the recently used or launched item.
     *
     * @return Id.
     */
    @JsonProperty("id")
    public abstract String id();

    /**
     * Get `type`.
     * Type of recently used or launched item.
     *
     * @return Type.
     */
    @JsonProperty("type")
    public abstract String type();

    /**
     * Providing a custom builder here to support static builder pattern in AutoValue.
     */
    @AutoValue.Builder
    public interface Builder {
        /**
         * Set `id`.
         *
         * @param id to be set.
         * @return current builder object
         */
        @JsonProperty("id")
        Builder id(String id);

        /**
         * Set `type`.
         *
         * @param type to be set.
         * @return current builder object
         */
        @JsonProperty("type")
        Builder type(String type);

        /**
         * Build a RecentlyUsedItem object.
         *
         * @return RecentlyUsedItem immutable object instance.
         */
        RecentlyUsedItem build();
    }
}
