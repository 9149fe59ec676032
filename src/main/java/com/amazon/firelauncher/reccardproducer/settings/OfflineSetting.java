package com.amazon.firelauncher.reccardproducer.settings;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.reccardproducer.arcus.ArcusRules;
import com.amazon.firelauncher.reccardproducer.arcus.Rules;
import com.amazon.firelauncher.reccardproducer.settings.keys.appconfigs.ConfigId;
import com.amazon.firelauncher.reccardproducer.settings.values.Value;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * {@link Value} which retrieves config data for a specific {@link ConfigId} from JSON files in the assets directory.
 * The assets directory named after the config ID holds a "baseline.json" file with the default settings, and one
 * sub-directory per device type. Each device type sub-directory holds a "rules.json" file, whose rules decide whether
 * that device type applies, and a "settings.json" file, whose settings replace those of the baseline when it does.
 *
 * The structure of the rules.json file used needs to adhere to the contract specified within {@link ArcusRules}.
 */
public final class OfflineSetting implements Value<JSONObject> {
    private static final String TAG = FireLog.getTag(OfflineSetting.class);

    // Name of the config baseline file, which holds the settings used when no device type rules apply
    private static final String CONFIG_BASELINE_FILE_NAME = "baseline.json";

    // Name of the rules file per device type directory, which holds the rules deciding whether the device type applies
    private static final String RULES_FILE_NAME = "rules.json";

    // {@link ConfigId} for which to retrieve the corresponding config
    private final ConfigId configId;

    // {@link Context} of the component through which to access the assets data
    private final Context context;

    // Used for retrieving the baseline setting for the provided {@link ConfigId}
    private final Value<JSONObject> baseline;

    // Used for retrieving settings for a specific device type for the provided {@link ConfigId}
    private final SafeMapping<String, Value<JSONObject>> settings;

    // Used for retrieving rules for a specific device type for the provided {@link ConfigId}
    private final SafeMapping<String, Rules> rules;

    /**
     * Wires the default asset layout. The mappings only build new Values and read no files, so no
     * asset is read until value() runs.
     */
    public OfflineSetting(final ConfigId configId, final Context context) {
        this(
            configId,
            context,
            new JSONFile(
                context,
                new ParentDirectoryPrefix(configId.toString(), CONFIG_BASELINE_FILE_NAME)
            ),
            new SafeMapping<String, Value<JSONObject>>() {
                @Override
                public Value<JSONObject> map(final String deviceType) {
                    Value<String> deviceSettingsFileName =
                        new ParentDirectoryPrefix(deviceType, "settings.json");

                    // For readableId "cfg" and device type "typeA" this yields
                    // "cfg/typeA/settings.json"; the rules mapping below builds
                    // "cfg/typeA/rules.json" the same way.
                    Value<String> filePath =
                        new ParentDirectoryPrefix(configId.readableId(), deviceSettingsFileName);

                    return new JSONFile(context, filePath);
                }
            },
            new SafeMapping<String, Rules>() {
                @Override
                public Rules map(final String deviceType) {
                    Value<String> rulesFileName =
                        new ParentDirectoryPrefix(deviceType, RULES_FILE_NAME);

                    Value<String> filePath =
                        new ParentDirectoryPrefix(configId.readableId(), rulesFileName);

                    return new ArcusRules(new JSONFile(context, filePath), context);
                }
            }
        );
    }

    /**
     * @param configId the {@link ConfigId} for which to retrieve the config
     * @param context through which to access the assets data
     * @param baseline the baseline setting for the provided configId
     * @param settings maps a device type to its settings
     * @param rules maps a device type to its rules
     */
    public OfflineSetting(
        final ConfigId configId,
        final Context context,
        final Value<JSONObject> baseline,
        final SafeMapping<String, Value<JSONObject>> settings,
        final SafeMapping<String, Rules> rules
    ) {
        this.configId = configId;
        this.context = context;
        this.baseline = baseline;
        this.settings = settings;
        this.rules  = rules;
    }

    /**
     * Determines the appropriate config based on the rules inside rules.json of each device type directory for the
     * specified config.
     *
     * @return a {@link JSONObject} which corresponds to the retrieved settings
     * @throws Exception if the configs could not be retrieved
     */
    @Override
    public JSONObject value() throws Exception {
        try {
            // Every entry in the config directory except baseline.json is taken as a device type
            // name.
            final String[] assetFiles = context.getAssets().list(configId.readableId());
            // The baseline is read before any rules, so a baseline failure fails the whole call
            // even when a device type would have matched.
            final JSONObject baselineConfig = baseline.value();

            // The first device type whose rules hold decides the result and later ones are never
            // evaluated, so entry order matters when several could match.
            for (String deviceType : assetFiles ) {
                if (!CONFIG_BASELINE_FILE_NAME.equals(deviceType)) {
                    Rules rules = this.rules.map(deviceType);
                    // A throw from this type's rules or from its settings only skips this type;
                    // the loop goes on and may still end at the baseline.
                    try {
                        if (rules.evaluate()) {
                            return replaceBaselineSettings(
                                settings.map(deviceType).value(),
                                baselineConfig
                            );
                        }
                    } catch (final Exception exception) {
                        if (FireLog.isLoggable(TAG, Log.ERROR)) {
                            FireLog.e(
                                TAG,
                                String.format("Error evaluating rule for device type %s, skipping", configId),
                                exception
                            );
                        }
                    }

                }
            }

            // Reached when no device type matched, including when the directory holds only
            // baseline.json.
            return baselineConfig; // Config baseline settings represent the default settings
        } catch (final Exception exception) {
            // Failures outside the per-type catch, such as listing the directory or reading the
            // baseline, are wrapped here with the cause kept.
            throw new Exception(
                String.format(
                    "Error getting the baseline setting for Arcus config %s",
                    configId
                ),
                exception
            );
        }
    }

    /**
     * Replaces the settings of a baseline config with the settings found for a particular device type.
     *
     * @param deviceSettingsConfig the {@link JSONObject} which contains the configuration that corresponds
     * to the device type identified from the provided rules file
     * @param baselineConfig the {@link JSONObject} which contains the baseline configuration whose settings
     * are replaced by the device type's settings
     * @return the {@link JSONObject} containing the config with the retrieved device type setting replacing
     * settings found in the baseline.
     */
    private JSONObject replaceBaselineSettings(
        final JSONObject deviceSettingsConfig,
        final JSONObject baselineConfig
    ) {
        // Iterate through all of the settings from our device type and attempt to replace those found within our
        // baseline config
        final Iterator<String> iterator = deviceSettingsConfig.keys();
        // Only top-level keys are merged, and a nested object replaces the baseline's whole value.
        // E.g. baseline {"a":1,"b":{"x":1}} and device {"b":{"y":2}} give {"a":1,"b":{"y":2}}.
        while (iterator.hasNext()) {
            String key = iterator.next();

            try {
                // Writes into baselineConfig itself. A key that fails is logged and keeps its
                // baseline value, while the other keys still apply.
                baselineConfig.put(key, deviceSettingsConfig.get(key));
            } catch (final Exception exception) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(
                        TAG,
                        String.format("Error parsing device settings for key %s, using baseline", key)
                    );
                }
            }
        }

        // The same object returned by baseline.value(), now holding the device type's values.
        return baselineConfig;
    }
}
