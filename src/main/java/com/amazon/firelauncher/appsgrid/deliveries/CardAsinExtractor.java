package com.amazon.firelauncher.appsgrid.deliveries;

import com.amazon.firelauncher.templatedatasources.LauncherCard;

/**
 * An extractor implementation contract to extract asin from LauncherCard
 */
public interface CardAsinExtractor {
    /**
     * Returns the ASIN for the card. The card-id pattern implementation returns null when the id
     * does not match.
     */
    String getCardAsin(LauncherCard card);
}
