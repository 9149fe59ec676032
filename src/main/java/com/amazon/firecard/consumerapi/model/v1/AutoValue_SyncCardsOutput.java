/*
 * Immutable result of a card sync. It carries a required message, the updated cards, the
 * deleted-card map, and an optional Boolean partialSuccess. The nested Builder rejects null in the
 * three required setters, and build() lists every required field still unset before calling the
 * private constructor. partialSuccess has three states (null, true and false), and equals and
 * hashCode keep null separate from false. Accessors carry JsonProperty names for Jackson.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.amazon.firecard.Card;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

final class AutoValue_SyncCardsOutput extends SyncCardsOutput {
  private AutoValue_SyncCardsOutput(
      String message,
      List<Card> updatedCards,
      Map<String, List<String>> deletedCards,
      @Nullable Boolean partialSuccess
  ) {
    this.message = message;
    this.updatedCards = updatedCards;
    this.deletedCards = deletedCards;
    this.partialSuccess = partialSuccess;
  }
  private final String message;
  /**
   * Required list of cards, stored as the same list object given to the builder.
   */
  private final List<Card> updatedCards;
  /**
   * Required map from String keys to string lists, stored by reference.
   */
  private final Map<String, List<String>> deletedCards;
  @Nullable
  private final Boolean partialSuccess;
  @Override
  @JsonProperty("message")
  public String message() {
    return message;
  }
  @Override
  @JsonProperty("updatedCards")
  public List<Card> updatedCards() {
    return updatedCards;
  }
  @Override
  @JsonProperty("deletedCards")
  public Map<String, List<String>> deletedCards() {
    return deletedCards;
  }
  @Override
  @JsonProperty("partialSuccess")
  @Nullable
  public Boolean partialSuccess() {
    return partialSuccess;
  }
  @Override
  public String toString() {
    return "SyncCardsOutput{"
        + "message=" + message + ", "
        + "updatedCards=" + updatedCards + ", "
        + "deletedCards=" + deletedCards + ", "
        + "partialSuccess=" + partialSuccess
        + "}";
  }
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SyncCardsOutput) {
      SyncCardsOutput that = (SyncCardsOutput) o;
      // Compares any SyncCardsOutput through its accessors. A null partialSuccess equals only
      // another null, so null and false are unequal.
      return (this.message.equals(that.message()))
           && (this.updatedCards.equals(that.updatedCards()))
           && (this.deletedCards.equals(that.deletedCards()))
           && ((this.partialSuccess == null) ? (that.partialSuccess() == null) : this.partialSuccess.equals(that.partialSuccess()));
    }
    return false;
  }
  @Override
  public int hashCode() {
    // Four rounds of multiplying by 1000003 and then XORing a field hash. The last round adds 0
    // for a null partialSuccess, 1231 for true and 1237 for false, so the three states hash
    // differently for otherwise equal fields.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.message.hashCode();
    h$ *= 1000003;
    h$ ^= this.updatedCards.hashCode();
    h$ *= 1000003;
    h$ ^= this.deletedCards.hashCode();
    h$ *= 1000003;
    h$ ^= (this.partialSuccess == null) ? 0 : this.partialSuccess.hashCode();
    return h$;
  }

  static final class Builder implements SyncCardsOutput.Builder {
    private String message;
    private List<Card> updatedCards;
    private Map<String, List<String>> deletedCards;
    private Boolean partialSuccess;

    Builder() {
    }
    @Override
    public SyncCardsOutput.Builder message(String message) {
      if (message == null) {
        throw new NullPointerException("Null message");
      }
      this.message = message;
      return this;
    }
    @Override
    public SyncCardsOutput.Builder updatedCards(List<Card> updatedCards) {
      if (updatedCards == null) {
        throw new NullPointerException("Null updatedCards");
      }
      this.updatedCards = updatedCards;
      return this;
    }
    @Override
    public SyncCardsOutput.Builder deletedCards(Map<String, List<String>> deletedCards) {
      if (deletedCards == null) {
        throw new NullPointerException("Null deletedCards");
      }
      this.deletedCards = deletedCards;
      return this;
    }
    @Override
    public SyncCardsOutput.Builder partialSuccess(@Nullable Boolean partialSuccess) {
      this.partialSuccess = partialSuccess;
      return this;
    }
    @Override
    public SyncCardsOutput build() {
      // Checks only the three required fields. For example, with only message set, the message is
      // "Missing required properties: updatedCards deletedCards".
      if (this.message == null
          || this.updatedCards == null
          || this.deletedCards == null) {
        StringBuilder missing = new StringBuilder();
        if (this.message == null) {
          missing.append(" message");
        }
        if (this.updatedCards == null) {
          missing.append(" updatedCards");
        }
        if (this.deletedCards == null) {
          missing.append(" deletedCards");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SyncCardsOutput(
          this.message,
          this.updatedCards,
          this.deletedCards,
          this.partialSuccess);
    }
  }

}
