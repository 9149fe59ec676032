/*
 * Chooses an ASIN extractor for a card by reading one card property, either the target or the
 * single content type, and looking that value up in a map of extractors. The chosen extractor then
 * produces the ASIN, and a value with no mapped extractor yields null.
 */
package com.amazon.firelauncher.appsgrid.deliveries;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.CardUtils;

import java.util.List;
import java.util.Map;

/**
 * Get asin based on specified property in card.
 * Example cases: 1). Get asin based on Target. 2). Get asin based on content type.
 *
 */
public class PropertyBasedCardAsinExtractor implements CardAsinExtractor {
    private static final String TAG = FireLog.getTag(PropertyBasedCardAsinExtractor.class);
    private final Map<String, CardAsinExtractor> keyExtractorMap;
    private final CardProperty cardProperty;

    public PropertyBasedCardAsinExtractor(final Map<String, CardAsinExtractor> keyExtractorMap, final CardProperty cardPropertySourceOfKey) {
        this.keyExtractorMap = keyExtractorMap;
        this.cardProperty = cardPropertySourceOfKey;
    }

    @Override
    public String getCardAsin(LauncherCard card) {
        // The property value is the map key; when nothing is mapped to it, the info log and null
        // return below follow.
        CardAsinExtractor extractor = keyExtractorMap.get(cardProperty.getProperty(card));
        if (extractor == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("%s is not supported by card asin extractor.", cardProperty.getProperty(card)));
            }
            return null;
        }
        return extractor.getCardAsin(card);
    }

    /**
     * Enum of selected sources of keys
     */
    public enum CardProperty {
        TARGET {
            @Override
            String getProperty(final LauncherCard card) {
                return card.getTarget();
            }
        },
        CONTENT_TYPE {
            @Override
            String getProperty(final LauncherCard card) {
                List<String> contents = CardUtils.getContentTypes(card);
                // Exactly one content type is used as the key; with two or more, warnOrDie is
                // called and, if it returns, the result is null, just as it is with none.
                if (contents.size() == 1) {
                    return contents.get(0);
                }
                if (contents.size() > 1) {
                    RuntimeUtils.warnOrDie(TAG, "Card passed in here can not have more than one content type");
                }
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "No content type provided");
                }
                return null;
            }
        };

        /**
         * Each constant reads its own property; a null result means no key could be taken from the
         * card.
         */
        abstract String getProperty(final LauncherCard card);
    }
}
