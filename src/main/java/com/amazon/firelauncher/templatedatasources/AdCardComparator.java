package com.amazon.firelauncher.templatedatasources;

import java.util.Comparator;

/**
 * Compares cards based on their ad slot index.
 * If neither card has a known position, they compare as equal.
 */
public class AdCardComparator implements Comparator<LauncherCard> {
    public static final Comparator<LauncherCard> AD_CARD_COMPARATOR = new AdCardComparator();

    /**
     * Sort by position property, if available. Null cards sort last.
     */
    @Override
    public int compare(LauncherCard card1, LauncherCard card2) {
        // Handle non-present cards
        if ((card1 == null) || (card2 == null)) {
            if ((card1 == null) && (card2 == null)) {
                return 0;
            } else {
                // Null cards sort after all non-null cards.
                return (card1 == null) ? 1 : -1;
            }
        }
        final Object ad1Position = card1.getExtra("AD_SLOT_INDEX");
        final Object ad2Position = card2.getExtra("AD_SLOT_INDEX");

        // Only Integer values count as a known slot, and any other type is treated as unknown. For
        // example, slots 2, unknown and 0 sort as 0, 2, unknown.
        if ((ad1Position instanceof Integer) && (ad2Position instanceof Integer)) {
            return ((Integer)ad1Position).compareTo((Integer)ad2Position);
        } else if (ad1Position instanceof Integer) {
            // card1 position is known, card2 position is unknown, so card1 takes precedence.
            return -1;
        } else if (ad2Position instanceof Integer) {
            // card2 position is known, card1 position is unknown, so card2 takes precedence.
            return 1;
        } else {
            // Neither position is known.
            return 0;
        }
    }
}
