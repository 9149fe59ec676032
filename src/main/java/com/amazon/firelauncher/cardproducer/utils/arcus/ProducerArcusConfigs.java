/*
 * Builds, on the first getInstance call, the four remote configurations the card producers read,
 * each pairing an identifier with the holder that supplies its defaults. The constructor reads two
 * override flags from private shared preferences. The resulting alpha flag picks, for all four at
 * once, between an alpha and a production identifier.
 */
package com.amazon.firelauncher.cardproducer.utils.arcus;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.firecard.arcus.ArcusConfig;

/**
 * Container of the arcus configs used by the card producers.
 */
public final class ProducerArcusConfigs {

    public final ArcusConfig WEATHER;

    public final ArcusConfig PMR_ALLOWLIST;

    public final ArcusConfig CLOUD_CARDS_DEVICE_CLIENT;

    public final ArcusConfig ALEXA_HINTS;

    /**
     * Filled lazily by the first getInstance call; later calls return the same object and ignore
     * their context, so the alpha choice stays fixed even if the preferences change afterwards.
     */
    private static ProducerArcusConfigs sInstance;

    public static ProducerArcusConfigs getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new ProducerArcusConfigs(context);
        }
        return sInstance;
    }

    private ProducerArcusConfigs(Context context) {

        // The application context is used, so the same app-wide preferences file is read whatever
        // context the caller passed; either flag being true selects alpha, and absent flags
        // default to false.
        final SharedPreferences preferences =
                context.getApplicationContext().getSharedPreferences(
                        "BUILD_TYPE_OVERRIDE_PREFS",
                        Context.MODE_PRIVATE);
        boolean alpha = false;
        if (preferences.getBoolean("arcus", false)
                || preferences.getBoolean("all", false)) {
            // override alpha setting
            alpha = true;
        }

        // Each ArcusConfig takes the chosen identifier, a fresh holder instance and null as its
        // third argument; no holder is shared between configs.
        WEATHER =
                new ArcusConfig(
                        alpha
                                ? "arn:aws:remote-config:us-west-2:<ALPHA_ACCOUNT_ID>:appConfig:<WEATHER_ALPHA_CONFIG_ID>"
                                : "arn:aws:remote-config:us-west-2:<PROD_ACCOUNT_ID>:appConfig:<WEATHER_PROD_CONFIG_ID>",
                        new WeatherArcusConfigHolder(),
                        null);

        PMR_ALLOWLIST =
                new ArcusConfig(
                        alpha
                                ? "arn:aws:remote-config:us-west-2:<ALPHA_ACCOUNT_ID>:appConfig:<PMR_ALLOWLIST_ALPHA_CONFIG_ID>"
                                : "arn:aws:remote-config:us-west-2:<PROD_ACCOUNT_ID>:appConfig:<PMR_ALLOWLIST_PROD_CONFIG_ID>",
                        new PmrAllowlistArcusConfigHolder(),
                        null);

        CLOUD_CARDS_DEVICE_CLIENT =
                new ArcusConfig(
                        alpha
                                ? "arn:aws:remote-config:us-west-2:<ALPHA_ACCOUNT_ID>:appConfig:<CLOUD_CARDS_ALPHA_CONFIG_ID>"
                                : "arn:aws:remote-config:us-west-2:<PROD_ACCOUNT_ID>:appConfig:<CLOUD_CARDS_PROD_CONFIG_ID>",
                        new CloudCardsDeviceClientArcusConfigHolder(),
                        null);

        ALEXA_HINTS =
                new ArcusConfig(
                        alpha
                                ? "arn:aws:remote-config:us-west-2:<ALPHA_ACCOUNT_ID>:appConfig:<ALEXA_HINTS_ALPHA_CONFIG_ID>"
                                : "arn:aws:remote-config:us-west-2:<PROD_ACCOUNT_ID>:appConfig:<ALEXA_HINTS_PROD_CONFIG_ID>",
                        new AlexaHintsArcusConfigHolder(),
                        null);
    }
}
