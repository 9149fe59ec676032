/*
 * Parses a unified-search JSON object into a SearchHintConfigAccess keyed by search target. For
 * every ContentChannels value, it takes the sub-object named by that channel's search target. If
 * no target matches, the configuration is null, which RemoteSearchHintCache turns into its empty
 * default. Hint text is resolved on each call through RemoteStringsParser under "search_string".
 */
package com.amazon.firelauncher.config.features;

import static android.util.Log.ERROR;

import android.content.Context;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.channels.ContentChannels;
import com.amazon.firelauncher.config.ConfigurationException;
import com.amazon.firelauncher.config.FeatureConfiguration;
import com.amazon.firelauncher.utils.RemoteStringsParser;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * A parsed configuration file for remote hint strings for unified search.
 */
public class RemoteSearchHintConfiguration implements FeatureConfiguration<SearchHintConfigAccess> {
    private static final String TAG = FireLog.getTag(RemoteSearchHintConfiguration.class);

    private final SearchHintConfigAccess featureConfig;

    public RemoteSearchHintConfiguration(final JSONObject config) {
        Objects.requireNonNull(config);

        // The map is built once here and captured by the anonymous accessor, which only reads it
        // afterwards.
        final Map<String, JSONObject> targetConfigs = new HashMap<>();

        for (final ContentChannels channel : ContentChannels.values()) {
            final String target = channel.getSearchTarget();
            // optJSONObject yields null for absent or non-object values, so those targets are
            // skipped. For example, with {"a":{...},"b":"x"} and targets a and b, only a is
            // stored.
            final JSONObject channelConfig = config.optJSONObject(target);
            if (channelConfig != null) {
                targetConfigs.put(target, channelConfig);
            }
        }

        if (targetConfigs.isEmpty()) {
            if (FireLog.isLoggable(TAG, ERROR)) {
                FireLog.e(TAG, "search_string not found in config.");
            }

            // No exception is thrown here; currentConfiguration later returns null and the cache
            // applies its default.
            featureConfig = null;
        } else {
            // Stores the configs
            featureConfig = new SearchHintConfigAccess() {
                @Override
                public String searchHint(final Context context, final String searchTarget) {
                    return RemoteStringsParser.getString(context, targetConfigs.get(searchTarget), "search_string", null);
                }

                @Override
                public boolean isHintSet(final String searchTarget) {
                    // True whenever the target has a sub-object, even if that sub-object lacks
                    // "search_string".
                    return targetConfigs.containsKey(searchTarget);
                }

                @Override
                public String toString() {
                    return targetConfigs.toString();
                }
            };
        }
    }

    @Override
    public SearchHintConfigAccess currentConfiguration() throws ConfigurationException {
        // Can return null, and despite the declaration never throws.
        return featureConfig;
    }
}
