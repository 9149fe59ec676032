package com.amazon.firecard.consumerapi.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Only message is required. failedEvents and errorMessages may be null even when events failed, so
 * check both for null.
 */
@AutoValue
@JsonDeserialize(builder = AutoValue_SendEventsOutput.Builder.class)
public abstract class SendEventsOutput implements Output {

    public static Builder builder() {
        return new AutoValue_SendEventsOutput.Builder();
    }

    /**
     * @return the list of events which were not accepted, or null
     */
    @JsonProperty("failedEvents")
    public abstract @Nullable List<Event> failedEvents();

    /**
     * Human readable string describing the outcome of the SendEvents API call
     */
    @Override
    @JsonProperty("message")
    public abstract String message();

    /**
     * @return a Map mapping input event type (String) to reason for failure (String), or null
     */
    @JsonProperty("errorMessages")
    public abstract @Nullable Map<String, String> errorMessages();

    @AutoValue.Builder
    public interface Builder {
        @JsonProperty("failedEvents")
        Builder failedEvents(@Nullable List<Event> failedEvents);

        @JsonProperty("message")
        Builder message(String message);

        /**
         * Keys are event types, so several failed events of the same type can carry only one
         * reason.
         */
        @JsonProperty("errorMessages")
        Builder errorMessages(@Nullable Map<String, String> errorMessages);

        SendEventsOutput build();
    }
}
