/*
 * Wraps a required list of events and an optional card consumer as an immutable value that is
 * built only through the nested Builder. The Builder rejects a null events list at once, and
 * build() throws IllegalStateException if events was never set. cardConsumer may stay null
 * throughout. In equals and hashCode, events is used directly, and a null cardConsumer matches
 * only another null.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.amazon.firecard.consumerapi.model.v2.CardConsumer;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

final class AutoValue_SendEventsInput extends SendEventsInput {
  private AutoValue_SendEventsInput(
      List<? extends Event> events,
      @Nullable CardConsumer cardConsumer
  ) {
    this.events = events;
    this.cardConsumer = cardConsumer;
  }
  /**
   * Accepts a list of any Event subtype; it is the same list object given to the builder, not a
   * copy.
   */
  private final List<? extends Event> events;
  @Nullable
  private final CardConsumer cardConsumer;
  @Override
  @JsonProperty("events")
  public List<? extends Event> events() {
    return events;
  }
  @Override
  @JsonProperty("cardConsumer")
  @Nullable
  public CardConsumer cardConsumer() {
    return cardConsumer;
  }
  @Override
  public String toString() {
    return "SendEventsInput{"
        + "events=" + events + ", "
        + "cardConsumer=" + cardConsumer
        + "}";
  }
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SendEventsInput) {
      SendEventsInput that = (SendEventsInput) o;
      // Matches any SendEventsInput through its accessors; the list comparison relies on the
      // list's own equals.
      return (this.events.equals(that.events()))
           && ((this.cardConsumer == null) ? (that.cardConsumer() == null) : this.cardConsumer.equals(that.cardConsumer()));
    }
    return false;
  }
  @Override
  public int hashCode() {
    // Two rounds: 1000003 XOR the events hash, then that result times 1000003 XOR the cardConsumer
    // hash, or 0 when it is null.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.events.hashCode();
    h$ *= 1000003;
    h$ ^= (this.cardConsumer == null) ? 0 : this.cardConsumer.hashCode();
    return h$;
  }

  static final class Builder implements SendEventsInput.Builder {
    private List<? extends Event> events;
    private CardConsumer cardConsumer;

    Builder() {
    }
    @Override
    public SendEventsInput.Builder events(List<? extends Event> events) {
      if (events == null) {
        throw new NullPointerException("Null events");
      }
      this.events = events;
      return this;
    }
    @Override
    public SendEventsInput.Builder cardConsumer(CardConsumer cardConsumer) {
      this.cardConsumer = cardConsumer;
      return this;
    }
    @Override
    public SendEventsInput build() {
      if (this.events == null) {
        String missing = " events";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SendEventsInput(
          this.events,
          this.cardConsumer);
    }
  }

}
