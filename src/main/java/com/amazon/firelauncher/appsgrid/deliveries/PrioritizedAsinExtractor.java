package com.amazon.firelauncher.appsgrid.deliveries;

import com.amazon.firelauncher.templatedatasources.LauncherCard;

/**
 * Tries extractors in the given order and returns the first non-null ASIN, or null when every
 * extractor returns null or none were given.
 */
public class PrioritizedAsinExtractor implements CardAsinExtractor {
    private CardAsinExtractor[] prioritizedExtractors;

    public PrioritizedAsinExtractor(CardAsinExtractor ... extractorList) {
        this.prioritizedExtractors = extractorList;
    }

    @Override
    public String getCardAsin(LauncherCard card) {
        for (CardAsinExtractor extractor : prioritizedExtractors) {
            String asin;
            if ((asin = extractor.getCardAsin(card)) != null) {
                return asin;
            }
        }
        return null;
    }
}
