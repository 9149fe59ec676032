package com.amazon.firelauncher.appsgrid.deliveries;

import com.amazon.firelauncher.templatedatasources.LauncherCard;

/**
 * An implementation of {@link CardAsinExtractor} to extract asin from extras
 */
public class CardExtraAsinExtractor implements CardAsinExtractor {

    @Override
    public String getCardAsin(final LauncherCard card) {
        // Throws ClassCastException when the ASINS extra holds something other than a String.
        return (String) card.getExtra("ASINS");
    }
}
