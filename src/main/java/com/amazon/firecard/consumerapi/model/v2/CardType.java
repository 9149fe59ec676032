package com.amazon.firecard.consumerapi.model.v2;

/**
 * Information specifying the type of the card
 */
public final class CardType {


    /**
     * Information specifying a regular card
     */
    public static final String REGULAR = "REGULAR";

    /**
     * Information specifying a placeholder card
     */
    public static final String PLACEHOLDER = "PLACEHOLDER";

    /**
     * Holds constants only. Compare a card's cardType() string against them with equals.
     */
    private CardType() {
        // Use the final string constants in this class to introspect
    }
}
