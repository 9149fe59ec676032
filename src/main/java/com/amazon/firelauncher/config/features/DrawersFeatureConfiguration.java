package com.amazon.firelauncher.config.features;

import com.amazon.firelauncher.config.ConfigurableFeature;

/** Holds the configuration for Drawers. */
public interface DrawersFeatureConfiguration {

  /** Determines whether the filter should be on or off. */
  boolean isFilterOn();

  /**
   * Configurable drawers feature exposing the filter flag directly.
   */
  interface DrawersFeature
      extends DrawersFeatureConfiguration, ConfigurableFeature<DrawersFeatureConfiguration> {}
}
