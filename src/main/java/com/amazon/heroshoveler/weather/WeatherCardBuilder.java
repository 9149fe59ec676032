/*
 * Turns WeatherData into a compressed Template64 weather card for the HERO_SHOVELER target.
 * newBuilder picks one of two variants by connectivity. An online card carries an action item that
 * prompts for location permission or location services. An offline card carries a "last updated"
 * time item whose tap action is wrapped as network dependent. buildCard gathers the location, the
 * current, max and min temperatures, a forecast category with its background URI, and the
 * variant's action item. It then serializes the template as a one-element list, compresses it and
 * wraps it in a Card; any validation, processing or I/O failure yields null instead of a card.
 */
package com.amazon.heroshoveler.weather;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.CardValidationException;
import com.amazon.firecard.action.AndroidIntentAction;
import com.amazon.firecard.action.NetworkDependentAction;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template64;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.TimeItem;
import com.amazon.firecard.template.WeatherForecast;
import com.amazon.firecard.template.utils.ProcessingException;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.utility.Compression;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.RefMarkerUtil;
import com.amazon.firelauncher.Targets;
import com.amazon.firelauncher.cardproducer.utils.arcus.settings.Endpoint;
import com.amazon.heroshoveler.R;
import com.amazon.heroshoveler.weather.location.DeviceLocationProvider;
import com.amazon.heroshoveler.weather.location.LocationViewModel;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * Builds a {@link Card} object from Weather data.
 */
public final class WeatherCardBuilder extends WeatherCardDataParser.CardBuilder {

    private static final String TAG = FireLog.getTag(WeatherCardBuilder.class);

    /**
     * Joined with the suffix to form the card id, giving "weather_online" or "weather_offline".
     */
    private static final String WEATHER_CARD_ID = "weather";
    private static final int WEATHER_RANK = 100;

    /**
     * Builds the action item prompting the user to grant location permission or enable LBS, if needed.
     */
    private static final class OnlineActionBuilder implements WeatherCardDataParser.ActionItemBuilder {
        /**
         * Decides which prompt, if any, the online card shows; a null result means no prompt is
         * needed or the permission status is not one of the two handled values.
         */
        @Override
        public TextItem buildActionItem(final Context context, final WeatherData weatherData)
                throws ValidationException {
            final LocationViewModel weatherLocation = weatherData.getWeatherLocation();
            final TextItem actionItem;

            final boolean hasLocationPermission = weatherLocation.hasLocationPermission();
            final boolean lbsEnabled = new DeviceLocationProvider(context).isLbsEnabled();
            final int osVersion = Build.VERSION.SDK_INT;
            // On API 23 and above without permission, only the permission branch is taken and LBS
            // state is not checked; for example, API 28, no permission, LBS off and status null
            // returns null.
            if ((osVersion >= Build.VERSION_CODES.M) && !hasLocationPermission) {
                final String permissionStatus =
                        weatherData.getWeatherLocation().getLocationPermissionStatus();

                // The null check comes first so that a missing status skips the prompt instead of
                // throwing.
                if ((permissionStatus != null) &&
                        (permissionStatus.equals("denied") ||
                        permissionStatus.equals("allowed"))) {
                    // The launcher activity receives this package, WeatherRefreshService and its
                    // job id from JobIntentServices.getId as extras, which lets the user's answer
                    // be routed back to the refresh service as queued work.
                    final AndroidIntentAction launchWeatherAction = new AndroidIntentAction
                            .Builder("com.amazon.firelauncher.REQUEST_LOCATION_PERMISSION",
                                AndroidIntentAction.LaunchMode.ACTIVITY,
                                context.getString(R.string.display_lbs_enable_dialog))
                            .withComponent(
                                    "com.amazon.firelauncher",
                                    "com.amazon.firelauncher.Launcher")
                            // This is where the user's selection will be sent.
                            .withExtra(
                                    "com.amazon.firelauncher.RESPONSE_SERVICE_PACKAGE",
                                    context.getPackageName())
                            // The choice needs to be echoed back. Pass it the name of the service
                            // to handle the user's choice.
                            .withExtra(
                                    "com.amazon.firelauncher.RESPONSE_SERVICE_CLASS",
                                    WeatherRefreshService.class.getName())
                            .withExtra(
                                    "com.amazon.firelauncher.EXTRA_RESPONSE_JOB_ID",
                                    JobIntentServices.getId(WeatherRefreshService.class))
                            .build();

                    actionItem =
                            new TextItem.Builder(context.getString(R.string.lbs_permission_off_action))
                            .withPrimaryAction(launchWeatherAction)
                            .build();

                    return actionItem;
                }
            }
            else if (!lbsEnabled) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "LBS is disabled");
                }
                final String lbsPackage;
                // Below API 23 the settings activity is looked up in com.android.settings,
                // otherwise in com.amazon.settings; the activity class name is the same for both.
                if (osVersion < Build.VERSION_CODES.M) {
                    lbsPackage = "com.android.settings";
                }
                else {
                    lbsPackage =  "com.amazon.settings";
                }

                // The action string is empty, so only the explicit component selects the activity.
                final AndroidIntentAction launchWeatherAction = new AndroidIntentAction
                    .Builder(
                        "",
                        AndroidIntentAction.LaunchMode.ACTIVITY,
                        context.getString(R.string.display_lbs_enable_dialog))
                    .withComponent(lbsPackage, "com.amazon.settings.location.OneStepLocationActivation")
                    .build();

                actionItem =
                    new TextItem.Builder(context.getString(R.string.lbs_off_action))
                    .withPrimaryAction(launchWeatherAction)
                    .build();

                return actionItem;

            }
            // Reached when location permission is granted (or the API is below 23) and LBS is on,
            // or when the permission status is neither "denied" nor "allowed".
            return null;
        }
    }

    /**
     * Shows when the card was built and reuses the card's launch action, wrapped so that it
     * depends on network availability.
     */
    private static final class OfflineActionBuilder implements WeatherCardDataParser.ActionItemBuilder {
        @Override
        public TimeItem buildActionItem(final Context context, final WeatherData weatherData)
                throws ValidationException {
            final AndroidIntentAction launchWeatherAction =
                    WeatherCardDataParser.buildCardAction(context, weatherData.getWeatherLocation());
            final NetworkDependentAction networkDependentAction = new NetworkDependentAction.Builder(launchWeatherAction).build();
            // The timestamp is taken at build time, not when the weather data was fetched.
            return new TimeItem.Builder(
                    System.currentTimeMillis(),
                    context.getString(R.string.last_updated))
                    .withPrimaryAction(networkDependentAction)
                    .build();
        }
    }

    /**
     * Switching on a null connectivityStatus throws NullPointerException before any case runs.
     */
    static WeatherCardBuilder newBuilder(final WeatherCardDataParser.ConnectivityStatus connectivityStatus, Context context,
                                         String producerId, Map<String, Object> extras,
                                         final Endpoint backgroundEndpoint) {
        switch (connectivityStatus) {
            case ONLINE:
                return new WeatherCardBuilder(
                        "_online",
                        context,
                        producerId,
                        new OnlineActionBuilder(),
                        extras,
                        backgroundEndpoint);
            case OFFLINE:
                return new WeatherCardBuilder(
                        "_offline",
                        context,
                        producerId,
                        new OfflineActionBuilder(),
                        extras,
                        backgroundEndpoint);
        }

        // Reached only by an enum value without a case; both current values return above.
        throw new IllegalStateException("Invalid type of connectivity status: " + connectivityStatus);
    }

    private Context context;

    private String producerId;

    private WeatherCardDataParser.ActionItemBuilder actionItemBuilder;

    private Map<String, Object> extras;

    /**
     * Maps the weather status id to a WeatherForecast category; one instance is created per
     * builder.
     */
    private AccuWeatherStatus weatherStatus;
    private Endpoint backgroundEndpoint;

    private WeatherCardBuilder(final String idSuffix, final Context context, final String producerId,
                               final WeatherCardDataParser.ActionItemBuilder actionItemBuilder,
                               final Map<String, Object> extras, final Endpoint backgroundEndpoint) {
        // idSuffix belongs to the base class; buildCard uses it for the card id and to decide
        // whether the card is syncable.
        super.idSuffix = idSuffix;
        this.context = context;
        this.producerId = producerId;
        this.actionItemBuilder = actionItemBuilder;
        this.extras = extras;
        this.weatherStatus = new AccuWeatherStatus();
        this.backgroundEndpoint = backgroundEndpoint;
    }

    private WeatherCardBuilder() {
    }

    /**
     * Passing nulls keeps the forecast derived from the data and the default card id.
     */
    public Card buildCard(WeatherData weatherData) {
        return buildCard(weatherData, null, null);
    }

    /**
     * Non-null test arguments override the forecast and the card id; getAllCards uses this to
     * build one card per forecast category.
     */
    public Card buildCard(WeatherData weatherData, WeatherForecast testForecast, String testCardId) {
        try {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Building the Weather card");
            }

            // Obtain all data values to be displayed on the card
            /// Location
            LocationViewModel locationViewModel = weatherData.getWeatherLocation();
            final TextItem locationItem =
                    new TextItem.Builder(String.format(context.getString(R.string.location_format),
                            locationViewModel.getName(), locationViewModel.getArea())).build();

            // Temperature and Max/Min
            final Temperature currentTemperature = weatherData.getCurrentConditions().getTemperature();
            // Max and min come from the current day's forecast, each given the current
            // temperature; all three temperatures are formatted in the units from
            // weatherData.getUnits().
            final String secondaryText = String.format(
                    context.getString(R.string.max_min_temperature_format),
                    getFormattedTemperature(weatherData.getCurrentDayForecast().getMaxTemperature(currentTemperature), weatherData.getUnits()),
                    getFormattedTemperature(weatherData.getCurrentDayForecast().getMinTemperature(currentTemperature), weatherData.getUnits()));
            final TextItem temperatureItem = new TextItem.Builder(
                    getFormattedTemperature(currentTemperature, weatherData.getUnits()), secondaryText).build();

            // Card action
            final AndroidIntentAction launchWeatherAction =
                    WeatherCardDataParser.buildCardAction(context, locationViewModel);

            // Put the image on the card
            // First, derive the weather forecast category: the weather category determines
            // which image is selected for that category.
            // If a test forecast is given, use it instead
            WeatherForecast weatherForecast = (null != testForecast) ? testForecast
                    : weatherStatus.getForecast(weatherData.getCurrentConditions().getWeatherStatusId());

            // Construct background image Uri
            final WeatherBackgroundUri weatherBackgroundUri = new WeatherBackgroundUri(weatherForecast, backgroundEndpoint,
                    new KnownDisplayDevice(context));

            // The online variant may return a TextItem or null; the offline variant always returns
            // a TimeItem.
            final Item actionItem = actionItemBuilder.buildActionItem(context, weatherData);

            // The background image URI is resolved from the forecast (mapped to a category that
            // has an image) and the display device type.
            final Template64.Builder templateBuilder =
                    new Template64.Builder()
                            .withLocation(locationItem)
                            .withTemperature(temperatureItem)
                            .withBackgroundImagePath(weatherBackgroundUri.getUri().toString(), 0)
                            .withBackgroundScaleType(ImageItem.ScaleType.CENTER_CROP_IF_LARGE)
                            .withWeatherForecast(weatherForecast)
                            .withWeatherStatus(weatherData.getCurrentConditions().getWeatherStatus())
                            .withPrimaryAction(launchWeatherAction);

            // Only a TextItem goes to the first overload; anything else, null included, goes to
            // the TimeItem branch.
            if (actionItem instanceof TextItem) {
                templateBuilder.withActionItem((TextItem) actionItem);
            }
            else {
                templateBuilder.withActionItem((TimeItem) actionItem);
            }
            final Template64 weatherTemplate = templateBuilder.build();

            /*
             * Serialize and compress the template.
             */
            SerializationHelper serializationHelper = new SerializationHelper();
            // The template is serialized inside a one-element list, not as a bare object.
            String templateString = serializationHelper.writeObjectAsString(Collections.singletonList(weatherTemplate));

            final byte[] compressedContent = Compression.compress(templateString);

            // For example, "weather" plus "_online" gives "weather_online", while a test build
            // uses ids such as "WEATHER_CARD_TEST_SUNNY_online".
            String cardId = (testCardId != null) ? testCardId : WEATHER_CARD_ID + idSuffix;
            

            // The card is marked syncable only when the suffix is exactly "_online".
            Card weatherCard = new Card.Builder(producerId, cardId, Targets.HERO_SHOVELER,
                    compressedContent, WEATHER_RANK)
                    .withExtras(extras)
                    .withExtra("REF_MARKER",
                            RefMarkerUtil.getImpressionTag("FOR_YOU", "hw"))
                    .withExtra(
                            "CARD_NAME",
                            "hw")
                    .withExtra(
                            "CONTENT_TYPE",
                            "CONTENT_TYPE_WEATHER")
                    .isSyncable(this.idSuffix.equals("_online"))
                    .build();
            return weatherCard;
        }
        catch (ValidationException | ProcessingException | IOException | CardValidationException e) {
            // Returning null lets getCards skip this card while still keeping cards from other
            // builders.
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Received exception while building card from Weather data", e);
            }

            return null;
        }
    }

    /**
     * Fills temperature_format with the temperature's value converted to tempType.
     */
    private String getFormattedTemperature(Temperature temperature, Temperature.Type tempType) {
        return String.format(context.getString(R.string.temperature_format),
                temperature.getValue(tempType));
    }

}
