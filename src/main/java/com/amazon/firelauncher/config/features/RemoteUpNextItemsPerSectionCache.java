/*
 * Holds per-section item caps for Up Next, read from the registry entry named "upnext", with
 * built-in fallback limits. RemoteFeature calls updateFeature with the parsed CarouselLimitConfig
 * or null; null selects DEFAULT_CONFIG, and weblab values are ignored. getLimit delegates to
 * whichever config is current, and create builds the instance and calls init.
 */
package com.amazon.firelauncher.config.features;

import static android.util.Log.INFO;

import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firelauncher.config.ConfigurationRegistry;
import com.amazon.firelauncher.config.FeatureConfiguration;
import com.amazon.firelauncher.config.WeblabValues;

import java.util.concurrent.Executor;

/**
 * A feature configuration implementation for the Up Next surface.
 * This cache maintains the limit value for the max number of items allowed
 * per section like Trending etc in Up Next.
 */
public class RemoteUpNextItemsPerSectionCache
        extends RemoteFeature<CarouselLimitConfig>
        implements CarouselLimitConfig.UpNextFeatureConfiguration {

    private static final String TAG = FireLog.getTag(RemoteUpNextItemsPerSectionCache.class);

    /**
     * Continue gets 2, Explore 16 and Trending 5, and any other id gets Integer.MAX_VALUE; for
     * example, getLimit("UP_NEXT_TRENDING") returns 5. It is protected static so the parsed
     * configuration can fall back to the same numbers.
     */
    protected static final CarouselLimitConfig DEFAULT_CONFIG = new CarouselLimitConfig() {
        @Override
        public int getLimit(final String cardId) {
            // The comparisons are called on the literals, so a null cardId does not throw and
            // falls through to Integer.MAX_VALUE.
            if ("UP_NEXT_CONTINUE".equals(cardId)) {
                return 2;
            } else if ("UP_NEXT_EXPLORE".equals(cardId)) {
                return 16;
            } else if ("UP_NEXT_TRENDING".equals(cardId)) {
                return 5;
            } else {
                return Integer.MAX_VALUE;
            }
        }
    };

    /**
     * Never null, because updateFeature substitutes DEFAULT_CONFIG for a null config.
     */
    private CarouselLimitConfig currentConfig = DEFAULT_CONFIG;

    RemoteUpNextItemsPerSectionCache(
            final Executor executor,
            final RemoteSettingsAccess remoteSettings,
            final WeblabController weblabController,
            final ConfigurationRegistry<FeatureConfiguration<?>> featureConfigurations) {

        super("upnext", executor, remoteSettings, weblabController, featureConfigurations);
    }

    public static RemoteUpNextItemsPerSectionCache create(
            final Executor executor,
            final RemoteSettingsAccess remoteSettings,
            final WeblabController weblabController,
            final ConfigurationRegistry<FeatureConfiguration<?>> featureConfigurations) {

        final RemoteUpNextItemsPerSectionCache newInstance = new RemoteUpNextItemsPerSectionCache(
                executor, remoteSettings, weblabController, featureConfigurations);

        newInstance.init();
        return newInstance;
    }

    @Override
    protected void updateFeature(final CarouselLimitConfig config, final WeblabValues weblabValues) {
        // No need to use weblabs
        currentConfig = config == null ? DEFAULT_CONFIG : config;
        if (FireLog.isLoggable(TAG, INFO)) {
            // Logs the three known limits after each swap; with the defaults it reports 2, 16 and
            // 5.
            FireLog.i(TAG,
                    String.format(
                            "UpNext Continue section item max count: %d, Explore item max count: %d, Trending item max count: %d",
                            currentConfig.getLimit("UP_NEXT_CONTINUE"), currentConfig.getLimit("UP_NEXT_EXPLORE"), currentConfig.getLimit("UP_NEXT_TRENDING")));
        }
    }

    @Override
    protected CarouselLimitConfig currentConfiguration() {
        return currentConfig;
    }

    @Override
    public int getLimit(final String cardId) {
        // Reads the current config on each call, so a later update changes results without callers
        // re-fetching.
        return currentConfig.getLimit(cardId);
    }
}
