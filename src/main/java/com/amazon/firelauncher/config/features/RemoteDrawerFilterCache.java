/*
 * Holds the drawer filter setting for the remote feature "drawer_filter", starting from a default
 * that has the filter on. The RemoteFeature base receives the key, executor, remote settings,
 * weblab controller and affected-feature registry. updateFeature replaces the held value, and
 * isFilterOn and currentConfiguration read it. create runs init before returning the instance.
 */
package com.amazon.firelauncher.config.features;

import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firelauncher.config.ConfigurationRegistry;
import com.amazon.firelauncher.config.FeatureConfiguration;
import com.amazon.firelauncher.config.WeblabValues;

import java.util.concurrent.Executor;

public final class RemoteDrawerFilterCache
    extends RemoteFeature<DrawersFeatureConfiguration>
    implements DrawersFeatureConfiguration.DrawersFeature {
  /**
   * Fallback used at construction and whenever an update supplies no configuration.
   */
  private static final DrawersFeatureConfiguration DEFAULT_CONFIG =
      new DrawersFeatureConfiguration() {

        @Override
        public boolean isFilterOn() {
          return true;
        }
      };

  /** Creates and initializes the remote drawer filter feature. */
  public static RemoteDrawerFilterCache create(
      Executor executor,
      RemoteSettingsAccess remoteSettings,
      WeblabController weblabController,
      ConfigurationRegistry<FeatureConfiguration<?>> registry) {
    final RemoteDrawerFilterCache configuration =
        new RemoteDrawerFilterCache(
            executor,
            remoteSettings,
            weblabController,
            registry);
    configuration.init();
    return configuration;
  }

  /**
   * Starts as DEFAULT_CONFIG, so isFilterOn returns true before any update arrives.
   */
  private DrawersFeatureConfiguration currentConfig = DEFAULT_CONFIG;

  RemoteDrawerFilterCache(
      final Executor executor,
      final RemoteSettingsAccess remoteSettings,
      final WeblabController weblabController,
      final ConfigurationRegistry<FeatureConfiguration<?>> affectedFeatures) {
    super("drawer_filter", executor, remoteSettings, weblabController, affectedFeatures);
  }

  @Override
  public boolean isFilterOn() {
    return currentConfig.isFilterOn();
  }

  @Override
  protected void updateFeature(
      final DrawersFeatureConfiguration config, final WeblabValues weblabValues) {
    // A null config falls back to the default, so currentConfig never becomes null and isFilterOn
    // cannot fail; the weblab values are not used.
    currentConfig = config == null ? DEFAULT_CONFIG : config;
  }

  @Override
  protected DrawersFeatureConfiguration currentConfiguration() {
    return currentConfig;
  }
}
