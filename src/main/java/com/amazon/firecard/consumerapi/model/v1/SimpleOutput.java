/*
 * Minimal Output whose only content is a human-readable message. message is required, so build()
 * throws if it was never set, and JSON reads and writes it under the key "message".
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

@AutoValue
@JsonDeserialize(builder = AutoValue_SimpleOutput.Builder.class)
public abstract class SimpleOutput implements Output {

    public static Builder builder() {
        return new AutoValue_SimpleOutput.Builder();
    }

    /**
     * Human readable string describing the outcome of the corresponding API call
     */
    @Override
    @JsonProperty("message")
    public abstract String message();

    @AutoValue.Builder
    public interface Builder{
        @JsonProperty("message")
        Builder message(String message);

        SimpleOutput build();
    }
}
