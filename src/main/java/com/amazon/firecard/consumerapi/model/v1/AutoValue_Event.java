/*
 * Immutable value form of Event, built only through the nested Builder, which requires type and
 * then calls the private constructor. The @JsonProperty names tell Jackson which JSON property
 * each accessor maps to. equals and hashCode go field by field, and the nullable destination and
 * payload match only null.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

final class AutoValue_Event extends Event {

  @Nullable
  private final List<String> destination;

  @Nullable
  private final EventPayload payload;

  private final Event.Type type;

  /**
   * Stores the arguments as given; the destination list is kept by reference, not copied.
   */
  private AutoValue_Event(
      @Nullable List<String> destination,
      @Nullable EventPayload payload,
      Event.Type type) {
    this.destination = destination;
    this.payload = payload;
    this.type = type;
  }

  @JsonProperty("destination")
  @Nullable
  @Override
  public List<String> destination() {
    return destination;
  }

  @JsonProperty("payload")
  @Nullable
  @Override
  public EventPayload payload() {
    return payload;
  }

  @JsonProperty("type")
  @Override
  public Event.Type type() {
    return type;
  }

  @Override
  public String toString() {
    return "Event{"
        + "destination=" + destination + ", "
        + "payload=" + payload + ", "
        + "type=" + type
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Event) {
      Event that = (Event) o;
      // Reads the other side through its accessors, so any Event implementation with equal values
      // matches; type needs no null test because build() refuses a missing one.
      return ((this.destination == null) ? (that.destination() == null) : this.destination.equals(that.destination()))
           && ((this.payload == null) ? (that.payload() == null) : this.payload.equals(that.payload()))
           && (this.type.equals(that.type()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each round multiplies by 1000003 then XORs in a field hash, with null counted as 0; with a
    // null destination the value after the first round is 1000003.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (destination == null) ? 0 : destination.hashCode();
    h$ *= 1000003;
    h$ ^= (payload == null) ? 0 : payload.hashCode();
    h$ *= 1000003;
    h$ ^= type.hashCode();
    return h$;
  }

  static final class Builder implements Event.Builder {
    private List<String> destination;
    private EventPayload payload;
    private Event.Type type;
    Builder() {
    }
    @Override
    public Event.Builder destination(@Nullable List<String> destination) {
      this.destination = destination;
      return this;
    }
    @Override
    public Event.Builder payload(@Nullable EventPayload payload) {
      this.payload = payload;
      return this;
    }
    @Override
    public Event.Builder type(Event.Type type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public Event build() {
      // The inner test repeats the outer one so the message lists each absent required name; here
      // the message can only read "Missing required properties: type".
      if (this.type == null) {
        StringBuilder missing = new StringBuilder();
        if (this.type == null) {
          missing.append(" type");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Event(
          this.destination,
          this.payload,
          this.type);
    }
  }

}
