/*
 * Builds the weather card pipeline and turns broadcast actions into refresh-reason labels. The
 * long constructor assembles a CardProducer, a WeatherDataProvider fed by a LocationHelper, an
 * AccuweatherSource and an AccuweatherParser, a WeatherCardDataParser and a RemoteSwitch. It
 * passes them through the second constructor to the CardUpdater base. addAllCards asks the
 * provider for data once and pushes every card the card parser builds from it to the producer.
 * getRefreshAction is static because the constructor calls it inside its this(...) call, where no
 * instance method may be used.
 */
package com.amazon.heroshoveler.weather;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.cardproducer.utils.Switch;
import com.amazon.firelauncher.cardproducer.utils.arcus.settings.ConfigurableEndpoint;
import com.amazon.firelauncher.cardproducer.utils.arcus.settings.ConfigurableSyncInterval;
import com.amazon.firelauncher.cardproducer.utils.arcus.settings.RemoteSwitch;
import com.amazon.firelauncher.cardproducer.utils.arcus.settings.WelcomeContinueConfig;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.heroshoveler.producer.CardProducer;
import com.amazon.heroshoveler.producer.CardUpdater;
import com.amazon.heroshoveler.producer.DataProvider;
import com.amazon.heroshoveler.weather.accuweather.AccuweatherParser;
import com.amazon.heroshoveler.weather.accuweather.AccuweatherSource;
import com.amazon.heroshoveler.weather.location.DeviceLocationProvider;
import com.amazon.heroshoveler.weather.location.LocationHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class WeatherCardUpdater extends CardUpdater<WeatherData> {
    private static final String TAG = FireLog.getTag(WeatherCardUpdater.class);
    /**
     * Shared id: it names the CardProducer and is also passed to the base class and to
     * WeatherCardDataParser, so all three use the same value.
     */
    public static final String PRODUCER_ID = "com.amazon.firelauncher.heroshoveler.weather";
    /**
     * Settings key and default scheme, authority and root handed to ConfigurableEndpoint, which
     * the card parser receives.
     */
    private static final String ENDPOINT_SETTINGS_KEY = "background_endpoint";
    private static final String ENDPOINT_DEFAULT_SCHEME = "https";
    private static final String ENDPOINT_DEFAULT_AUTHORITY = "s3.amazonaws.com";
    private static final String ENDPOINT_DEFAULT_ROOT = "firelauncher-weather-images";
    /**
     * Kept alongside the base class copies so addAllCards can reach the producer, provider and
     * card parser directly.
     */
    private final CardProducer producer;
    private final DataProvider<WeatherData> dataProvider;
    private final WeatherCardDataParser dataParser;

    WeatherCardUpdater(Context context, RemoteSettingsAccess settingsAccess, String refreshAction,
                       WelcomeContinueConfig welcomeContinueConfig) {
        // The "weather_prefs" file is opened for both the LocationHelper and the data provider.
        // The refresh label is computed three times from the same action, so the helper, source
        // and parser get identical labels, while the card parser gets the raw action. The sync
        // interval default is one hour, given in milliseconds.
        this(new CardProducer(context, PRODUCER_ID),
                new WeatherDataProvider(
                        context,
                        new LocationHelper(
                                context,
                                context.getSharedPreferences("weather_prefs", Context.MODE_PRIVATE),

                                new DeviceLocationProvider(context),
                                MetricReporterProvider.getMetricReporter(context),
                                getRefreshAction(refreshAction)),
                        new AccuweatherSource(context,
                                MetricReporterProvider.getMetricReporter(context),
                                getRefreshAction(refreshAction),
                                settingsAccess),
                        new AccuweatherParser(MetricReporterProvider.getMetricReporter(context),
                                getRefreshAction(refreshAction)
                        ),
                        context.getSharedPreferences("weather_prefs", Context.MODE_PRIVATE),
                        new UnitTypePrefManager(),
                        new ConfigurableSyncInterval(settingsAccess, TimeUnit.HOURS.toMillis(1))),
                new WeatherCardDataParser(context,
                        PRODUCER_ID,
                        new ConfigurableEndpoint(settingsAccess,
                                ENDPOINT_SETTINGS_KEY,
                                ENDPOINT_DEFAULT_SCHEME,
                                ENDPOINT_DEFAULT_AUTHORITY,
                                ENDPOINT_DEFAULT_ROOT),
                        refreshAction, welcomeContinueConfig),
                new RemoteSwitch(settingsAccess, true));
    }

    /**
     * Takes ready-made collaborators; passes null as the base class's fifth argument and
     * PRODUCER_ID as its id.
     */
    WeatherCardUpdater(CardProducer producer, DataProvider<WeatherData> dataProvider, WeatherCardDataParser dataParser, Switch remoteSwitch) {
        super(producer, dataProvider, dataParser, remoteSwitch, null, PRODUCER_ID);
        this.dataProvider = dataProvider;
        this.producer = producer;
        this.dataParser = dataParser;
    }

    /**
     * Builds the full card set on demand: the next WeatherData the provider delivers is turned
     * into cards by getAllCards and sent to updateCards in one batch.
     */
    void addAllCards(Intent intent) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, String.format("Received action: %s, adding all weather cards", intent.getAction()));
        }
        // The listener is registered before getData so that data delivered during the getData call
        // still reaches it.
        dataProvider.registerListener(new DataProvider.Listener<WeatherData>() {
            @Override
            public void onDataReceived(WeatherData data) {
                List<Card> cards = dataParser.getAllCards(data);
                producer.updateCards(cards);
                // Removes itself after the first delivery, so only one batch of cards is built for
                // each addAllCards call.
                dataProvider.deregisterListener(this);
            }
        });
        // The intent's extras, possibly null, go straight to the provider, so flags such as
        // FORCE_REFRESH_WEATHER in the broadcast take effect.
        dataProvider.getData(intent.getExtras());
    }

    /**
     * Maps an intent action to one of the WeatherConstants refresh labels, for example
     * "com.amazon.intent.SYNC" gives "GlobalSync".
     */
    public static String getRefreshAction(String action) {
        String refreshReason;
        // A missing action only logs a warning and yields "Unknown"; warnOrDie is reserved for
        // actions that are present but unrecognised.
        if(action == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "No refresh intent action");
            }
            refreshReason = WeatherConstants.UNKNOWN_REFRESH_ACTION;
        } else {
            switch (action) {
                case "com.amazon.intent.SYNC":
                    refreshReason = WeatherConstants.GLOBAL_SYNC_REFRESH_ACTION;
                    break;
                case "com.amazon.firecard.action.REFRESH_CARDS":
                    refreshReason = WeatherConstants.REFRESH_CARDS_REFRESH_ACTION;
                    break;
                // The permission-response action shares the "WeatherUpdate" label with
                // WEATHER_UPDATED below.
                case "com.amazon.firelauncher.HANDLE_LOCATION_PERMISSION_RESPONSE":
                    refreshReason = WeatherConstants.WEATHER_UPDATE_REFRESH_ACTION;
                    break;
                case "com.amazon.firelauncher.action.FOR_YOU_CHANNEL_VISIBLE":
                    refreshReason = WeatherConstants.FOR_YOU_REFRESH_ACTION;
                    break;
                case Intent.ACTION_LOCALE_CHANGED:
                    refreshReason = WeatherConstants.LOCALE_CHANGE_REFRESH_ACTION;
                    break;
                case "com.amazon.weather.WEATHER_UPDATED":
                    refreshReason = WeatherConstants.WEATHER_UPDATE_REFRESH_ACTION;
                    break;
                // Both account-added and account-removed fall through to the same
                // "RegistrationChange" label.
                case "com.amazon.dcp.sso.action.account.added":
                case "com.amazon.dcp.sso.action.account.removed":
                    refreshReason = WeatherConstants.REGISTRATION_CHANGE_REFRESH_ACTION;
                    break;
                // Any other action still returns "Unknown", after reporting through
                // RuntimeUtils.warnOrDie.
                default:
                    refreshReason = WeatherConstants.UNKNOWN_REFRESH_ACTION;
                    RuntimeUtils.warnOrDie(TAG, "Unknown refresh intent action: " + action);
            }
        }
        return refreshReason;
    }
}
