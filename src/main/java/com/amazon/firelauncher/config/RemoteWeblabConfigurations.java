/*
 * Builds a registry of weblab definitions read from the remote settings group under the key
 * "ongoing_weblab", one for each listed feature name. The factory wraps each feature's JSON in a
 * ConfigurableWeblab and reads its name at once, so malformed JSON fails during parsing. Such
 * entries are logged and yield null. Callers should use create, which runs init before returning
 * the instance.
 */
package com.amazon.firelauncher.config;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.weblab.ConfigurableWeblab;
import com.amazon.firecard.utility.weblab.Weblab;

import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public final class RemoteWeblabConfigurations
    extends DecoratedConfigurationRegistry<Weblab> {
  private static final String TAG = FireLog.getTag(RemoteWeblabConfigurations.class);

  boolean isInitialized = false;

  public static RemoteWeblabConfigurations create(
      final RemoteSettingsGroup remoteSettings,
      @ConfigurableFeatures.InternalFeatureName final String... featureNames) {
    final RemoteWeblabConfigurations configurations =
        new RemoteWeblabConfigurations("ongoing_weblab", remoteSettings, featureNames);
    configurations.init();
    return configurations;
  }

  RemoteWeblabConfigurations(
      final String configKey,
      final RemoteSettingsGroup remoteSettings,
      @ConfigurableFeatures.InternalFeatureName final String[] featureNames) {
    super(
        new RemoteConfigurationRegistry<>(
            configKey,
            remoteSettings,
            new ConfigurationFactory<Weblab>() {
              @Override
              public Weblab parseConfiguration(
                  @ConfigurableFeatures.InternalFeatureName final String featureName,
                  final JSONObject config)
                  throws ConfigurationException, InterruptedException, TimeoutException {
                final ConfigurableWeblab weblab = new ConfigurableWeblab(config);
                try {
                  // force parsing to catch exceptions in this thread.
                  weblab.getName();
                  return weblab;
                } catch (IllegalArgumentException e) {
                  if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, featureName + ": " + e.getMessage());
                  }

                  // Returns null instead of throwing, so a bad entry for one feature is logged
                  // here rather than raised as a ConfigurationException.
                  return null;
                }
              }
            },
            featureNames));
  }

  @Override
  public void init() {
    super.init();
    // Set only after super.init() returns, so the flag stays false if the parent init throws.
    isInitialized = true;
  }
}
