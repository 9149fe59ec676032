/*
 * Wraps a drawers JSON object in a fixed DrawersFeatureConfiguration that reads filterEnable once
 * at construction; currentConfiguration returns that same object each time.
 */
package com.amazon.firelauncher.config.features;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.config.ConfigurationException;
import com.amazon.firelauncher.config.FeatureConfiguration;

import java.util.Objects;

import org.json.JSONObject;

/** Drawers configuration read from a JSON configuration. */
public class RemoteDrawersConfiguration
    implements FeatureConfiguration<DrawersFeatureConfiguration> {

  private static final String TAG = FireLog.getTag(RemoteDrawersConfiguration.class);
  private final DrawersFeatureConfiguration featureConfig;

  public RemoteDrawersConfiguration(JSONObject config) {
    // A null JSON object throws NullPointerException before any field is read.
    Objects.requireNonNull(config);
    featureConfig =
        new DrawersFeatureConfiguration() {
          // A missing filterEnable leaves the filter on: {} gives true, while
          // {"filterEnable":false} gives false.
          private boolean isFilterOn = config.optBoolean("filterEnable", true);

          @Override
          public boolean isFilterOn() {
            return isFilterOn;
          }
        };
  }

  @Override
  public DrawersFeatureConfiguration currentConfiguration() throws ConfigurationException {
    return featureConfig;
  }
}
