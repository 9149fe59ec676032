/*
 * Immutable context that carries a free-form map of string attributes and an optional producerId.
 * Instances come from builder() in code, or from JSON through the generated builder named in
 * @JsonDeserialize. It can be passed wherever a ConsumerContext is accepted.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.Map;

import javax.annotation.Nullable;

@AutoValue
@JsonDeserialize(builder = AutoValue_CustomConsumerContext.Builder.class)
public abstract class CustomConsumerContext implements ConsumerContext {

    public static CustomConsumerContext.Builder builder() {
        return new AutoValue_CustomConsumerContext.Builder();
    }

    @JsonProperty("attributes")
    public abstract Map<String, String> attributes();
    /**
     * producerId is the only property that may stay unset, in which case it reads null; build()
     * throws if attributes was never set.
     */
    @Nullable
    @JsonProperty("producerId")
    public abstract String producerId();

    @AutoValue.Builder
    public interface Builder {
        @JsonProperty("attributes")
        Builder attributes(Map<String, String> attributes);

        @JsonProperty("producerId")
        Builder producerId(@Nullable String producerId);

        CustomConsumerContext build();
    }

}
