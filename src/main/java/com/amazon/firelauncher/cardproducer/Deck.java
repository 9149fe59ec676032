package com.amazon.firelauncher.cardproducer;

import com.amazon.firecard.Card;
import com.amazon.firelauncher.cardproducer.utils.arcus.settings.WelcomeContinueConfig;

import java.util.List;

/**
 * A conceptual collection of cards that we must draw all at once.
 */
public interface Deck {
    /**
     * Draws the appropriate cards given the Arcus configuration.
     */
    List<Card> drawCards(WelcomeContinueConfig config);
}
