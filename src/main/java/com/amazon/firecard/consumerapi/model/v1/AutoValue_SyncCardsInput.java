/*
 * Immutable input for syncing cards: a required list of updated Card objects and a required map
 * from String keys to lists of strings for deleted cards. Instances come only from the nested
 * Builder. Its setters throw NullPointerException on null, and build() names every field left
 * unset. Both collections are stored by reference, and equals and hashCode use them directly,
 * since neither can be null once built.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.amazon.firecard.Card;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

final class AutoValue_SyncCardsInput extends SyncCardsInput {
  private AutoValue_SyncCardsInput(
      List<Card> updatedCards,
      Map<String, List<String>> deletedCards
  ) {
    this.updatedCards = updatedCards;
    this.deletedCards = deletedCards;
  }
  private final List<Card> updatedCards;
  /**
   * Each key maps to a list of strings; the whole map is the one given to the builder.
   */
  private final Map<String, List<String>> deletedCards;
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
  public String toString() {
    return "SyncCardsInput{"
        + "updatedCards=" + updatedCards + ", "
        + "deletedCards=" + deletedCards
        + "}";
  }
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SyncCardsInput) {
      SyncCardsInput that = (SyncCardsInput) o;
      // Uses List.equals, which depends on element order, and Map.equals, which does not depend on
      // entry order; both fields must match.
      return (this.updatedCards.equals(that.updatedCards()))
           && (this.deletedCards.equals(that.deletedCards()));
    }
    return false;
  }
  @Override
  public int hashCode() {
    // Hashes updatedCards and then deletedCards, multiplying by 1000003 before each XOR.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.updatedCards.hashCode();
    h$ *= 1000003;
    h$ ^= this.deletedCards.hashCode();
    return h$;
  }

  static final class Builder implements SyncCardsInput.Builder {
    private List<Card> updatedCards;
    private Map<String, List<String>> deletedCards;

    Builder() {
    }
    @Override
    public SyncCardsInput.Builder updatedCards(List<Card> updatedCards) {
      if (updatedCards == null) {
        throw new NullPointerException("Null updatedCards");
      }
      this.updatedCards = updatedCards;
      return this;
    }
    @Override
    public SyncCardsInput.Builder deletedCards(Map<String, List<String>> deletedCards) {
      if (deletedCards == null) {
        throw new NullPointerException("Null deletedCards");
      }
      this.deletedCards = deletedCards;
      return this;
    }
    @Override
    public SyncCardsInput build() {
      // If both fields are unset, the message is "Missing required properties: updatedCards
      // deletedCards".
      if (this.updatedCards == null
          || this.deletedCards == null) {
        StringBuilder missing = new StringBuilder();
        if (this.updatedCards == null) {
          missing.append(" updatedCards");
        }
        if (this.deletedCards == null) {
          missing.append(" deletedCards");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SyncCardsInput(
          this.updatedCards,
          this.deletedCards);
    }
  }

}
