package com.amazon.firelauncher.config.features;

import com.amazon.firelauncher.config.ConfigurableFeature;

import org.json.JSONObject;

/** Mixed interface which can be used by components interacting with the card filter policies. */
public interface CardFilterConfigurationProperties {
  /**
   * Returns whether the content can be displayed based on the policy.
   *
   * @return true if there is no specific policy set, or policy allows it. returns false if policy
   *     block it.
   */
  boolean shouldAllowMatches(String policy);

  /**
   * @return the {@link JSONObject} which holds all the parameters required for the specified Filter
   *     policy. null if there are no parameters or policy is null.
   */
  JSONObject getFilterParam(String policy);

  /** Configurable card filter feature exposing the card filter properties. */
  interface CardFilterConfiguration
      extends CardFilterConfigurationProperties,
          ConfigurableFeature<CardFilterConfigurationProperties> {}
}
