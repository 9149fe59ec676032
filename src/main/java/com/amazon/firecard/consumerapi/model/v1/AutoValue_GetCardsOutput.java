/*
 * Immutable result of a get-cards call: an optional list of cards, a required message, and an
 * optional map from a string key to a set of strings for skipped cards. It is made only through
 * the nested Builder, which insists on message. Jackson property names map each accessor to JSON.
 * equals and hashCode go field by field, and a null cards or skippedCards equals only null.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.amazon.firecard.Card;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

final class AutoValue_GetCardsOutput extends GetCardsOutput {

  @Nullable
  private final List<Card> cards;

  private final String message;

  @Nullable
  private final Map<String, Set<String>> skippedCards;

  /**
   * The cards list and the skipped-cards map are kept by reference, not copied.
   */
  private AutoValue_GetCardsOutput(
      @Nullable List<Card> cards,
      String message,
      @Nullable Map<String, Set<String>> skippedCards) {
    this.cards = cards;
    this.message = message;
    this.skippedCards = skippedCards;
  }

  @JsonProperty("cards")
  @Nullable
  @Override
  public List<Card> cards() {
    return cards;
  }

  @JsonProperty("message")
  @Override
  public String message() {
    return message;
  }

  @JsonProperty("skippedCards")
  @Nullable
  @Override
  public Map<String, Set<String>> skippedCards() {
    return skippedCards;
  }

  @Override
  public String toString() {
    return "GetCardsOutput{"
        + "cards=" + cards + ", "
        + "message=" + message + ", "
        + "skippedCards=" + skippedCards
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof GetCardsOutput) {
      GetCardsOutput that = (GetCardsOutput) o;
      // message is compared directly because build() never lets it be null; the nullable fields
      // use a null-aware test against the other object's accessors.
      return ((this.cards == null) ? (that.cards() == null) : this.cards.equals(that.cards()))
           && (this.message.equals(that.message()))
           && ((this.skippedCards == null) ? (that.skippedCards() == null) : this.skippedCards.equals(that.skippedCards()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 and XORs in each field hash in order, with null as 0; with null cards
    // the value after the first round is 1000003.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (cards == null) ? 0 : cards.hashCode();
    h$ *= 1000003;
    h$ ^= message.hashCode();
    h$ *= 1000003;
    h$ ^= (skippedCards == null) ? 0 : skippedCards.hashCode();
    return h$;
  }

  static final class Builder implements GetCardsOutput.Builder {
    private List<Card> cards;
    private String message;
    private Map<String, Set<String>> skippedCards;
    Builder() {
    }
    @Override
    public GetCardsOutput.Builder cards(@Nullable List<Card> cards) {
      this.cards = cards;
      return this;
    }
    @Override
    public GetCardsOutput.Builder message(String message) {
      if (message == null) {
        throw new NullPointerException("Null message");
      }
      this.message = message;
      return this;
    }
    @Override
    public GetCardsOutput.Builder skippedCards(@Nullable Map<String, Set<String>> skippedCards) {
      this.skippedCards = skippedCards;
      return this;
    }
    @Override
    public GetCardsOutput build() {
      // Only message is checked; a builder with nothing set fails with "Missing required
      // properties: message".
      if (this.message == null) {
        StringBuilder missing = new StringBuilder();
        if (this.message == null) {
          missing.append(" message");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_GetCardsOutput(
          this.cards,
          this.message,
          this.skippedCards);
    }
  }

}
