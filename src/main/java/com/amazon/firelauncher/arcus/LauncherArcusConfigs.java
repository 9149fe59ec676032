/*
 * Holds the launcher's remote-config definitions as one process-wide instance, each field pairing
 * a remote-config ARN with a holder or provider that supplies its defaults. The constructor reads
 * a private override preference once. That preference decides whether four of the configs (CDA
 * cards, ads, weblab features and template overrides) point at staging or production ARNs. The
 * other four configs always use production. Callers get the instance through getInstance and read
 * the public final fields directly.
 */
package com.amazon.firelauncher.arcus;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.firecard.arcus.ArcusAttribute;
import com.amazon.firecard.arcus.ArcusConfig;
import com.amazon.firecard.arcus.DefaultConfigurationProvider;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.MediaServiceUrlBuilder;

import java.util.Collection;

import org.json.JSONObject;

public final class LauncherArcusConfigs {
    private static final String TAG = FireLog.getTag(LauncherArcusConfigs.class);
    public final ArcusConfig LAUNCHER_SETTINGS;
    public final ArcusConfig APP_SUPPRESSION_SETTINGS;
    public final ArcusConfig TAB_SUPPRESSION_SETTINGS;
    public final ArcusConfig MSA_URLS;
    public final ArcusConfig CDA_CARD_SETTINGS;
    public final ArcusConfig ADS;
    public final ArcusConfig WEBLAB_FEATURES;
    public final ArcusConfig TEMPLATE_OVERRIDES;
    private static LauncherArcusConfigs sInstance;

    /**
     * Runs only once, from getInstance. Each ArcusConfig gets its ARN and defaults here;
     * TAB_SUPPRESSION_SETTINGS is the one built with an extra fourth argument, a
     * TabSuppressionConfigAction.
     */
    private LauncherArcusConfigs(Context context) {
        this.LAUNCHER_SETTINGS = new ArcusConfig(
                "arn:aws:remote-config:us-west-2:PROD_ACCOUNT_ID:appConfig:LAUNCHER_SETTINGS_APP_ID",
                new LauncherArcusConfigHolder(),
                null);
        this.APP_SUPPRESSION_SETTINGS = new ArcusConfig(
                "arn:aws:remote-config:us-west-2:PROD_ACCOUNT_ID:appConfig:APP_SUPPRESSION_SETTINGS_APP_ID",
                new AppSuppressionArcusConfigHolder(),
                null);
        this.TAB_SUPPRESSION_SETTINGS = new ArcusConfig(
                "arn:aws:remote-config:us-west-2:PROD_ACCOUNT_ID:appConfig:TAB_SUPPRESSION_SETTINGS_APP_ID",
                new TabSuppressionArcusConfigHolder(),
                null,
                new TabSuppressionConfigAction());
        // MSA_URLS takes its defaults straight from MediaServiceUrlBuilder.DEFAULT_URL_CONFIG as
        // JSON, wrapped in JsonDefaultConfig instead of a dedicated holder class.
        this.MSA_URLS = new ArcusConfig(
                "arn:aws:remote-config:us-west-2:PROD_ACCOUNT_ID:appConfig:MSA_URLS_APP_ID",
                new JsonDefaultConfig(MediaServiceUrlBuilder.DEFAULT_URL_CONFIG.asJson()),
                null);

        // The application context is used, so the preferences file is the app-wide
        // BUILD_TYPE_OVERRIDE_PREFS whatever kind of context the caller passed.
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("BUILD_TYPE_OVERRIDE_PREFS", Context.MODE_PRIVATE);
        // Staging is chosen if either the "arcus" key or the "all" key is true; both default to
        // false. Because this runs only in the constructor, changing the preferences later does
        // not change this instance.
        boolean useStagingSettings = prefs.getBoolean("arcus", false) ||
                prefs.getBoolean("all", false);
        String cdaSettingsGroupName = useStagingSettings ?
                "arn:aws:remote-config:us-west-2:STAGING_ACCOUNT_ID:appConfig:STAGING_CDA_CARD_SETTINGS_APP_ID" :
                "arn:aws:remote-config:us-west-2:PROD_ACCOUNT_ID:appConfig:CDA_CARD_SETTINGS_APP_ID";
        this.CDA_CARD_SETTINGS = new ArcusConfig(cdaSettingsGroupName,
                new CdaOverridesArcusConfigHolder(),
                null);
        String adsGroupName =useStagingSettings ?
                "arn:aws:remote-config:us-west-2:STAGING_ACCOUNT_ID:appConfig:STAGING_ADS_APP_ID" :
                "arn:aws:remote-config:us-west-2:PROD_ACCOUNT_ID:appConfig:ADS_APP_ID";
        this.ADS = new ArcusConfig(adsGroupName,
                new AdsArcusConfigHolder(),
                null);
        String weblabFeaturesGroupName =useStagingSettings ?
                "arn:aws:remote-config:us-west-2:STAGING_ACCOUNT_ID:appConfig:STAGING_WEBLAB_FEATURES_APP_ID" :
                "arn:aws:remote-config:us-west-2:PROD_ACCOUNT_ID:appConfig:WEBLAB_FEATURES_APP_ID";
        this.WEBLAB_FEATURES = new ArcusConfig(weblabFeaturesGroupName,
                new WeblabFeaturesArcusConfigHolder(),
                null);
        String templateOverridesGroupName = useStagingSettings ?
                "arn:aws:remote-config:us-west-2:STAGING_ACCOUNT_ID:appConfig:STAGING_TEMPLATE_OVERRIDES_APP_ID" :
                "arn:aws:remote-config:us-west-2:PROD_ACCOUNT_ID:appConfig:TEMPLATE_OVERRIDES_APP_ID";
        this.TEMPLATE_OVERRIDES = new ArcusConfig(templateOverridesGroupName,
                new TemplateOverridesArcusConfigHolder(),
                null);
    }

    /**
     * Lazily builds the single instance on the first call; the context passed on later calls is
     * ignored.
     */
    public static LauncherArcusConfigs getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new LauncherArcusConfigs(context);
        }
        return sInstance;
    }

    /**
     * Ignores the context and attributes and returns the same JSONObject it was given, on every
     * call.
     */
    private static final class JsonDefaultConfig implements DefaultConfigurationProvider {
        final JSONObject config;

        JsonDefaultConfig(JSONObject config) {
            this.config = config;
        }

        public JSONObject getDefaultConfig(Context context, Collection<ArcusAttribute<?>> attributes) {
            return this.config;
        }
    }
}
