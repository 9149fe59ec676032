/*
 * Immutable payload attached to an Event, holding a content string and a contentType string that
 * describes it. Both are required, so build() fails if either is unset, and the class also
 * implements ConsumerContext.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

@AutoValue
@JsonDeserialize(builder = AutoValue_EventPayload.Builder.class)
public abstract class EventPayload implements ConsumerContext {

    public static Builder builder() {
        return new AutoValue_EventPayload.Builder();
    }

    @JsonProperty("content")
    public abstract String content();

    @JsonProperty("contentType")
    public abstract String contentType();

    @AutoValue.Builder
    public interface Builder {
        @JsonProperty("content")
        Builder content(String content);

        @JsonProperty("contentType")
        Builder contentType(String contentType);

        EventPayload build();
    }
}
