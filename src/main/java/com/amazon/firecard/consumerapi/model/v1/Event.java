/*
 * Immutable event that is sent in a list inside SendEventsInput and can be returned in
 * SendEventsOutput's failedEvents. Only its type is required; the destination list and the payload
 * may be null.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

@AutoValue
@JsonDeserialize(builder = AutoValue_Event.Builder.class)
public abstract class Event {

    public static Builder builder() {
        return new AutoValue_Event.Builder();
    }

    @JsonProperty("destination")
    public abstract @Nullable List<String> destination();

    @JsonProperty("payload")
    public abstract @Nullable EventPayload payload();

    @JsonProperty("type")
    public abstract Type type();

    /**
     * Jackson reads and writes type by these constant names, so renaming a constant changes which
     * JSON strings are accepted; build() throws if type was never set.
     */
    public enum Type {
        GLOBAL_SYNC,
        PERIODIC_SYNC,
        PRODUCER_CUSTOM
    }

    @AutoValue.Builder
    public interface Builder {
        @JsonProperty("destination")
        Builder destination(@Nullable List<String> destination);

        @JsonProperty("payload")
        Builder payload(@Nullable EventPayload payload);

        @JsonProperty("type")
        Builder type(Type type);

        Event build();
    }
}
