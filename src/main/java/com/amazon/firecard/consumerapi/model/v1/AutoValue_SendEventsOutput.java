/*
 * Carries the result of sending events as an immutable value: a required message plus an optional
 * list of failed events and an optional map of error texts. Instances come only from the nested
 * Builder. Its message setter throws NullPointerException on null, and build() throws
 * IllegalStateException if message was never set. The two optional values are independent, so
 * either, both or neither may be null. equals and hashCode compare message directly and handle
 * nulls in the other two fields.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

final class AutoValue_SendEventsOutput extends SendEventsOutput {
  private AutoValue_SendEventsOutput(
      String message,
      @Nullable List<Event> failedEvents,
      @Nullable Map<String, String> errorMessages
  ) {
    this.message = message;
    this.failedEvents = failedEvents;
    this.errorMessages = errorMessages;
  }
  /**
   * Always non-null once built, since both the setter and build() reject a missing message.
   */
  private final String message;
  @Nullable
  private final List<Event> failedEvents;
  /**
   * Keyed by String with String values; it is stored as the same map object given to the builder.
   */
  @Nullable
  private final Map<String, String> errorMessages;
  @Override
  @JsonProperty("message")
  public String message() {
    return message;
  }
  @Override
  @JsonProperty("failedEvents")
  @Nullable
  public List<Event> failedEvents() {
    return failedEvents;
  }
  @Override
  @JsonProperty("errorMessages")
  @Nullable
  public Map<String, String> errorMessages() {
    return errorMessages;
  }
  @Override
  public String toString() {
    return "SendEventsOutput{"
        + "message=" + message + ", "
        + "failedEvents=" + failedEvents + ", "
        + "errorMessages=" + errorMessages
        + "}";
  }
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SendEventsOutput) {
      SendEventsOutput that = (SendEventsOutput) o;
      // Compares any SendEventsOutput through its accessors. A null failedEvents or errorMessages
      // matches only another null, so an empty list or map is not equal to null.
      return (this.message.equals(that.message()))
           && ((this.failedEvents == null) ? (that.failedEvents() == null) : this.failedEvents.equals(that.failedEvents()))
           && ((this.errorMessages == null) ? (that.errorMessages() == null) : this.errorMessages.equals(that.errorMessages()));
    }
    return false;
  }
  @Override
  public int hashCode() {
    // Mixes the three fields in declaration order, multiplying by 1000003 before each XOR; a null
    // optional field contributes 0.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.message.hashCode();
    h$ *= 1000003;
    h$ ^= (this.failedEvents == null) ? 0 : this.failedEvents.hashCode();
    h$ *= 1000003;
    h$ ^= (this.errorMessages == null) ? 0 : this.errorMessages.hashCode();
    return h$;
  }

  static final class Builder implements SendEventsOutput.Builder {
    private String message;
    private List<Event> failedEvents;
    private Map<String, String> errorMessages;

    Builder() {
    }
    @Override
    public SendEventsOutput.Builder message(String message) {
      if (message == null) {
        throw new NullPointerException("Null message");
      }
      this.message = message;
      return this;
    }
    @Override
    public SendEventsOutput.Builder failedEvents(@Nullable List<Event> failedEvents) {
      this.failedEvents = failedEvents;
      return this;
    }
    @Override
    public SendEventsOutput.Builder errorMessages(@Nullable Map<String, String> errorMessages) {
      this.errorMessages = errorMessages;
      return this;
    }
    @Override
    public SendEventsOutput build() {
      // Only message is required, so the error text is always "Missing required properties:
      // message".
      if (this.message == null) {
        String missing = " message";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SendEventsOutput(
          this.message,
          this.failedEvents,
          this.errorMessages);
    }
  }

}
