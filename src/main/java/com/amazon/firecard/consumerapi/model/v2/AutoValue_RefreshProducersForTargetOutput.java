/*
 * Holds the response to a producers-for-target refresh: a required message string and a required
 * list of CloudCard. The nested Builder rejects null in both setters, and build() throws until
 * both were set. As a result, equals, hashCode and toString use the fields without null checks.
 */
package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

final class AutoValue_RefreshProducersForTargetOutput extends RefreshProducersForTargetOutput {

  private final String message;

  private final List<CloudCard> cards;

  private AutoValue_RefreshProducersForTargetOutput(
      String message,
      List<CloudCard> cards) {
    this.message = message;
    this.cards = cards;
  }

  @JsonProperty(value = "message")
  @Override
  public String message() {
    return message;
  }

  @JsonProperty(value = "cards")
  @Override
  public List<CloudCard> cards() {
    // Returns the stored list itself, so any later change to that list shows up in this object's
    // equals and hashCode results.
    return cards;
  }

  @Override
  public String toString() {
    return "RefreshProducersForTargetOutput{"
         + "message=" + message + ", "
         + "cards=" + cards
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RefreshProducersForTargetOutput) {
      RefreshProducersForTargetOutput that = (RefreshProducersForTargetOutput) o;
      // Matches any RefreshProducersForTargetOutput through its accessors, not only this class.
      return this.message.equals(that.message())
          && this.cards.equals(that.cards());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Two-field fold: (1 * 1000003 ^ message hash) * 1000003 ^ cards hash, with int overflow
    // wrapping silently.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= message.hashCode();
    h$ *= 1000003;
    h$ ^= cards.hashCode();
    return h$;
  }

  static final class Builder implements RefreshProducersForTargetOutput.Builder {
    private String message;
    private List<CloudCard> cards;
    Builder() {
    }
    @Override
    public RefreshProducersForTargetOutput.Builder message(String message) {
      if (message == null) {
        throw new NullPointerException("Null message");
      }
      this.message = message;
      return this;
    }
    @Override
    public RefreshProducersForTargetOutput.Builder cards(List<CloudCard> cards) {
      if (cards == null) {
        throw new NullPointerException("Null cards");
      }
      this.cards = cards;
      return this;
    }
    @Override
    public RefreshProducersForTargetOutput build() {
      // With neither property set, the exception reads "Missing required properties: message
      // cards".
      if (this.message == null
          || this.cards == null) {
        StringBuilder missing = new StringBuilder();
        if (this.message == null) {
          missing.append(" message");
        }
        if (this.cards == null) {
          missing.append(" cards");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_RefreshProducersForTargetOutput(
          this.message,
          this.cards);
    }
  }

}
