package com.amazon.firelauncher.reccardproducer.decks;

/**
 * Basic common information about a deck that should be used as-is within a deck.
 * This should have as minimal logic as possible, only tracking the properties of Recommendations decks like names and ids.
 */
public interface DeckInfo {
    /**
     * The unique identifier for this deck, used in all Firecards.
     * Should NOT change.
     * @return String representation of the unique ID for this deck
     */
    String getId();
}
