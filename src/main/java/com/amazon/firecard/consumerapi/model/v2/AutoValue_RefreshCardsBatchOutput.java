/*
 * Holds the result of a batch card refresh: a message string, a list of Target and a list of
 * CloudCard, each required and exposed to Jackson under its own name. The nested Builder rejects
 * null in every setter, and build() throws until all three have been set. The private constructor
 * therefore receives non-null values, and equals and hashCode dereference them directly. The lists
 * are stored by reference as given, not copied.
 */
package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

final class AutoValue_RefreshCardsBatchOutput extends RefreshCardsBatchOutput {

  private final String message;

  private final List<Target> targets;

  private final List<CloudCard> cards;

  private AutoValue_RefreshCardsBatchOutput(
      String message,
      List<Target> targets,
      List<CloudCard> cards) {
    this.message = message;
    this.targets = targets;
    this.cards = cards;
  }

  @JsonProperty(value = "message")
  @Override
  public String message() {
    return message;
  }

  @JsonProperty(value = "targets")
  @Override
  public List<Target> targets() {
    return targets;
  }

  @JsonProperty(value = "cards")
  @Override
  public List<CloudCard> cards() {
    return cards;
  }

  @Override
  public String toString() {
    return "RefreshCardsBatchOutput{"
         + "message=" + message + ", "
         + "targets=" + targets + ", "
         + "cards=" + cards
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RefreshCardsBatchOutput) {
      RefreshCardsBatchOutput that = (RefreshCardsBatchOutput) o;
      // List equality is element-wise and order-sensitive, so the same cards in another order make
      // two outputs unequal.
      return this.message.equals(that.message())
          && this.targets.equals(that.targets())
          && this.cards.equals(that.cards());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same fold as the other models (multiply by 1000003, then XOR) over message, targets
    // and cards in that order. It agrees with equals because it hashes exactly the fields equals
    // compares.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= message.hashCode();
    h$ *= 1000003;
    h$ ^= targets.hashCode();
    h$ *= 1000003;
    h$ ^= cards.hashCode();
    return h$;
  }

  static final class Builder implements RefreshCardsBatchOutput.Builder {
    private String message;
    private List<Target> targets;
    private List<CloudCard> cards;
    Builder() {
    }
    @Override
    public RefreshCardsBatchOutput.Builder message(String message) {
      if (message == null) {
        throw new NullPointerException("Null message");
      }
      this.message = message;
      return this;
    }
    @Override
    public RefreshCardsBatchOutput.Builder targets(List<Target> targets) {
      if (targets == null) {
        throw new NullPointerException("Null targets");
      }
      this.targets = targets;
      return this;
    }
    @Override
    public RefreshCardsBatchOutput.Builder cards(List<CloudCard> cards) {
      if (cards == null) {
        throw new NullPointerException("Null cards");
      }
      this.cards = cards;
      return this;
    }
    @Override
    public RefreshCardsBatchOutput build() {
      // If only cards was left unset, the exception reads "Missing required properties: cards".
      // When several are missing, their names are appended in field order.
      if (this.message == null
          || this.targets == null
          || this.cards == null) {
        StringBuilder missing = new StringBuilder();
        if (this.message == null) {
          missing.append(" message");
        }
        if (this.targets == null) {
          missing.append(" targets");
        }
        if (this.cards == null) {
          missing.append(" cards");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_RefreshCardsBatchOutput(
          this.message,
          this.targets,
          this.cards);
    }
  }

}
