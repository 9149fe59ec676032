/*
 * Interface for a per-feature carousel item limit, where NO_LIMIT is the largest int value;
 * UpNextFeatureConfiguration joins it with ConfigurableFeature.
 */
package com.amazon.firelauncher.config.features;

import com.amazon.firelauncher.config.ConfigurableFeature;

public interface CarouselLimitConfig {
  int NO_LIMIT = Integer.MAX_VALUE;

  int getLimit(final String feature);

  interface UpNextFeatureConfiguration
      extends CarouselLimitConfig, ConfigurableFeature<CarouselLimitConfig> {}
}
