package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * Response policy for identifying information about cache invalidation and staleness
 */
@AutoValue
@JsonDeserialize(builder = AutoValue_CachingPolicy.Builder.class)
public abstract class CachingPolicy {

    /**
     * Time to live of the cached data
     */
    @JsonProperty("ttl")
    public abstract Long ttl();

    /**
     * Set of attributes and associated values to identify a subject context
     */
    @Nullable
    @JsonProperty("invalidationContexts")
    public abstract Map<String, String> invalidationContexts();

    public static Builder builder() {
        return new AutoValue_CachingPolicy.Builder();
    }

    @AutoValue.Builder
    public interface Builder {

        /**
         * These annotations name the JSON keys the deserializer reads through this builder.
         */
        @JsonProperty("ttl")
        Builder ttl(Long ttl);

        @JsonProperty("invalidationContexts")
        Builder invalidationContexts(@Nullable Map<String, String> invalidationContexts);

        CachingPolicy build();
    }
}
