/*
 * Answers card filter questions from a JSON object whose keys are policy names and whose values
 * hold should_allow and filter_param. The constructor builds an anonymous implementation that
 * reads the captured JSON on every call, and currentConfiguration returns that same object.
 */
package com.amazon.firelauncher.config.features;

import android.content.Context;

import com.amazon.firelauncher.config.ConfigurationException;
import com.amazon.firelauncher.config.FeatureConfiguration;

import org.json.JSONObject;

/** Card filter policies read from a JSON configuration, keyed by policy name. */
public class RemoteCardFilterOverride
    implements FeatureConfiguration<CardFilterConfigurationProperties> {
  private CardFilterConfigurationProperties currentConfig;

  public RemoteCardFilterOverride(
      final JSONObject config, final Context unused) {
    // The context is not used.

    currentConfig =
        new CardFilterConfigurationProperties() {
          @Override
          public boolean shouldAllowMatches(String policy) {
            // A missing policy, or one whose value is not an object, allows matches; otherwise
            // should_allow decides and defaults to true, so {"p":{}} allows p.
            JSONObject filterJSON = config.optJSONObject(policy);
            if (filterJSON == null) {
              return true;
            }

            return filterJSON.optBoolean("should_allow", true);
          }

          @Override
          public JSONObject getFilterParam(String policy) {
            JSONObject filterJSON = config.optJSONObject(policy);
            if (filterJSON == null) {
              return null;
            }

            // Null when the policy entry or its filter_param object is absent.
            return filterJSON.optJSONObject("filter_param");
          }
        };
  }

  @Override
  public CardFilterConfigurationProperties currentConfiguration() throws ConfigurationException {
    return currentConfig;
  }
}
