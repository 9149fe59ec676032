package com.amazon.firecard.deviceclient.clients;

import com.amazon.firecard.Card;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Response object for getCards calls on the DeviceClient. This includes the returned cards as well
 * as a map of skipped cards, keyed by targetId.
 */
public class GetCardsResponse {
  /**
   * skippedCards stays null unless withSkippedCards is called.
   */
  public static class Builder {
    private final List<Card> cards;
    private Map<String, Set<String>> skippedCards = null;

    /**
     * Create a new builder with the given cards.
     * @param cards The cards to be included in the GetCardsResponse
     */
    public Builder(final List<Card> cards) {
      // The list is stored by reference, not copied.
      this.cards = cards;
    }

    /**
     * Set the map of skipped cards
     * @param skippedCards The map of skipped target cards
     * @return The builder for chaining
     */
    public Builder withSkippedCards(final Map<String, Set<String>> skippedCards) {
      this.skippedCards = skippedCards;
      return this;
    }

    /**
     * Build the response
     * @return The response object
     */
    public GetCardsResponse build() {
      return new GetCardsResponse(cards, skippedCards);
    }
  }

  private final List<Card> cards;
  private final Map<String, Set<String>> skippedCards;

  /**
   * Constructor for GetCardsResponse
   * @param cards The returned list of cards.
   * @param skippedCards A possibly null map of targetIds to the skipped cardIds.
   */
  private GetCardsResponse(final List<Card> cards, final Map<String, Set<String>> skippedCards) {
    this.cards = cards;
    this.skippedCards = skippedCards;
  }

  public List<Card> getCards() {
    return cards;
  }

  /**
   * May be null when the builder got no skipped cards. Keys are targetIds, and values are the
   * skipped cardIds.
   */
  public Map<String, Set<String>> getSkippedCards() {
    return skippedCards;
  }
}
