/*
 * Context listing items the consumer used recently, each a RecentlyUsedItem with an id and a type.
 * The list is required by build(), and as a ConsumerContext it can travel in
 * additionalConsumerContexts or updatedContexts.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
@JsonDeserialize(builder = AutoValue_RecencyContext.Builder.class)
public abstract class RecencyContext implements ConsumerContext {

    public static Builder builder() {
        return new AutoValue_RecencyContext.Builder();
    }

    /*
     * List of recently used items; no limit is placed on its size.
     */
    @JsonProperty("recencyList")
    public abstract List<RecentlyUsedItem> recencyList();

    @AutoValue.Builder
    public interface Builder {
        @JsonProperty("recencyList")
        Builder recencyList(List<RecentlyUsedItem> recencyList);

        RecencyContext build();
    }
}
