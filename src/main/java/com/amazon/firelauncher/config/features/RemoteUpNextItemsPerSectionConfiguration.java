/*
 * Wraps an Up Next JSON object as a CarouselLimitConfig that reads each section's "item_limit" on
 * every lookup. The JSON is captured by the accessor and walked on each call rather than parsed up
 * front. A missing section falls back to RemoteUpNextItemsPerSectionCache.DEFAULT_CONFIG, and a
 * missing or non-numeric item_limit falls back to the same per-section numbers.
 */
package com.amazon.firelauncher.config.features;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.config.ConfigurationException;
import com.amazon.firelauncher.config.FeatureConfiguration;

import java.util.Objects;

import org.json.JSONObject;

/**
 * A parsed configuration of the item limits per Up Next section.
 */
public class RemoteUpNextItemsPerSectionConfiguration implements FeatureConfiguration<CarouselLimitConfig> {
    public static final String ITEM_LIMIT_KEY = "item_limit";

    private static final String TAG = FireLog.getTag(RemoteUpNextItemsPerSectionConfiguration.class);

    private final CarouselLimitConfig featureConfig;

    public RemoteUpNextItemsPerSectionConfiguration(final JSONObject config) {
        Objects.requireNonNull(config);

        featureConfig = new CarouselLimitConfig() {
            @Override
            public int getLimit(final String cardId) {
                // Yields null when the card id has no entry or its value is not a JSON object.
                final JSONObject cardConfig = config.optJSONObject(cardId);

                if (cardConfig == null) {
                    // Fall back to the default limits when the section has no config
                    Log.wtf(TAG, "Failed to get config for: " + cardId);
                    return RemoteUpNextItemsPerSectionCache.DEFAULT_CONFIG.getLimit(cardId);
                }

                // Example: for {"UP_NEXT_EXPLORE":{"item_limit":8}}, Explore returns 8, while
                // Continue has no section and falls back to 2.
                if ("UP_NEXT_CONTINUE".equals(cardId)) {
                    // optInt also converts numeric strings, so "item_limit":"3" gives 3.
                    return cardConfig.optInt(ITEM_LIMIT_KEY, 2);
                } else if ("UP_NEXT_EXPLORE".equals(cardId)) {
                    return cardConfig.optInt(ITEM_LIMIT_KEY, 16);
                } else if ("UP_NEXT_TRENDING".equals(cardId)) {
                    return cardConfig.optInt(ITEM_LIMIT_KEY, 5);
                } else {
                    return cardConfig.optInt(ITEM_LIMIT_KEY, Integer.MAX_VALUE);
                }
            }
        };
    }

    @Override
    public CarouselLimitConfig currentConfiguration() throws ConfigurationException {
        // Returns the same accessor on every call; it reflects the JSON captured at construction.
        return featureConfig;
    }
}
