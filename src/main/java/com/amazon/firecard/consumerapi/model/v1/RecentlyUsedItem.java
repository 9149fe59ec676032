/*
 * Immutable pair of an id string and a type string for one entry in RecencyContext's recencyList.
 * Both are required, so build() throws if either is unset, and JSON uses the keys "id" and "type".
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

@AutoValue
@JsonDeserialize(builder = AutoValue_RecentlyUsedItem.Builder.class)
public abstract class RecentlyUsedItem {

    public static Builder builder() {
        return new AutoValue_RecentlyUsedItem.Builder();
    }

    @JsonProperty("id")
    public abstract String id();

    @JsonProperty("type")
    public abstract String type();

    @AutoValue.Builder
    public interface Builder {
        @JsonProperty("id")
        Builder id(String id);

        @JsonProperty("type")
        Builder type(String type);

        RecentlyUsedItem build();
    }
}
