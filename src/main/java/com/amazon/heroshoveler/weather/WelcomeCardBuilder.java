package com.amazon.heroshoveler.weather;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.CardValidationException;
import com.amazon.firecard.action.AndroidIntentAction;
import com.amazon.firecard.template.DrawerTemplate;
import com.amazon.firecard.template.ForecastCell;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.LauncherDrawerBuilderFactory;
import com.amazon.firecard.template.Template84;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.TimeItem;
import com.amazon.firecard.template.WeatherForecast;
import com.amazon.firecard.template.WeatherForecastType;
import com.amazon.firecard.template.utils.ProcessingException;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.utility.Compression;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.RefMarkerUtil;
import com.amazon.firelauncher.cardproducer.utils.arcus.settings.Endpoint;
import com.amazon.heroshoveler.R;
import com.amazon.heroshoveler.weather.location.DeviceLocationProvider;
import com.amazon.heroshoveler.weather.location.LocationViewModel;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This class builds the Welcome card. There are two variants of the Welcome card:
 * 1) Offline variant is built when there's no Internet connectivity.
 * 2) Online variant is built when there is Internet connectivity.
 *
 * The variant is chosen by the connectivity status passed to {@link #newBuilder}.
 */
public final class WelcomeCardBuilder extends WeatherCardDataParser.CardBuilder {

    private static final String TAG = FireLog.getTag(WelcomeCardBuilder.class);

    private static final String LBS_OFF_LINK_COLOR = "#33A7DE";
    private static final String WELCOME_CARD_ID = "welcome";
    private static final String WIDGET = "wc";

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat();
    private WeatherCardDataParser.ActionItemBuilder actionItemBuilder;
    private AccuWeatherStatus weatherStatus;
    private Context context;
    private String producerId;
    private Map<String, Object> extras;
    private Endpoint backgroundEndpoint;
    private String intentAction;

    /**
     * Creates a new instance of the Welcome card builder.
     *
     * @param status the status of Internet connectivity. Specifies either online or offline only.
     * @param context the context to be used.
     * @param producerId the producerId fetched from Arcus.
     * @param extras the extras passed from the producer.
     * @param backgroundEndpoint the endpoint to connect for determining the proper background
     * @param intentAction the action with which the intent has been supplied
     * @return the builder of the Welcome card.
     */
    static WelcomeCardBuilder newBuilder(WeatherCardDataParser.ConnectivityStatus status, Context context, String producerId,
                                         Map<String, Object> extras, Endpoint backgroundEndpoint,
                                         String intentAction) {
        // ONLINE pairs the "_online" suffix with a TextItem action row, and OFFLINE pairs
        // "_offline" with a TimeItem row. The default card IDs are therefore "welcome_online" and
        // "welcome_offline". A null status makes the switch throw NullPointerException.
        switch (status) {
            case ONLINE:
                return new WelcomeCardBuilder("_online", context, producerId, new OnlineActionBuilder(), extras, backgroundEndpoint, intentAction);
            case OFFLINE:
                return new WelcomeCardBuilder("_offline", context, producerId, new OfflineActionBuilder(), extras, backgroundEndpoint, intentAction);
            default:
                throw new IllegalStateException("Invalid type of connectivity status: " + status);
        }
    }

    /**
     * Creates an instance of the Welcome card builder.
     *
     * @param idSuffix the suffix for the card id to be appended
     * @param context the context to be used to build this card.
     * @param producerId the produderId associated with this card.
     * @param actionItemBuilder the builder to be used to build the action item (the last row of the card).
     * @param extras the extras specified by the producer.
     * @param backgroundEndpoint the endpoint from which to pull the current background
     * @param intentAction the action with which the intent has been supplied
     */
    /* package-private */ WelcomeCardBuilder(String idSuffix, Context context, String producerId, WeatherCardDataParser.ActionItemBuilder actionItemBuilder, Map<String, Object> extras,
                                             Endpoint backgroundEndpoint, String intentAction) {
        this.idSuffix = idSuffix;
        this.context = context;
        this.producerId = producerId;
        this.actionItemBuilder = actionItemBuilder;
        this.extras = extras;
        this.weatherStatus = new AccuWeatherStatus();
        this.backgroundEndpoint = backgroundEndpoint;
        this.intentAction = intentAction;
    }

    @Override
    Card buildCard(WeatherData data) {
        // Passing null for both makes the overload derive the forecast from the current status ID
        // and the ID from WELCOME_CARD_ID plus the suffix.
        return buildCard(data, null, null);
    }

    @Override
    Card buildCard(WeatherData data, WeatherForecast weatherForecast, String cardId) {
        // Only the listed checked exceptions are logged and turned into a null card. Runtime
        // exceptions propagate to the caller, including the IllegalStateException from the
        // forecast cell builders and any ClassCastException from the action row.
        try {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Building the Weather card");
            }
            LocationViewModel weatherLocation = data.getWeatherLocation();

            // location message
            String locationMessage = String.format(context.getString(R.string.location_format),
                    weatherLocation.getName(), weatherLocation.getArea());
            TextItem location = new TextItem.Builder(locationMessage).build();

            // current, max, and min temperatures
            Temperature currentTemp = data.getCurrentConditions().getTemperature();
            // All three temperatures are formatted in data.getUnits(), so current, max and min
            // always show in the same unit.
            String maxTemp = getFormattedTemperature(data.getCurrentDayForecast().getMaxTemperature(currentTemp), data.getUnits());
            String minTemp = getFormattedTemperature(data.getCurrentDayForecast().getMinTemperature(currentTemp), data.getUnits());
            TextItem temperature = new TextItem.Builder(getFormattedTemperature(currentTemp, data.getUnits()), maxTemp, minTemp).build();

            AndroidIntentAction action = WeatherCardDataParser.buildCardAction(context, weatherLocation);

            // A caller-supplied forecast wins. Because the background URI is built from this same
            // value, background and displayed forecast always agree.
            if (weatherForecast == null) {
                weatherForecast = weatherStatus.getForecast(data.getCurrentConditions().getWeatherStatusId());
            }
            WeatherBackgroundUri weatherUri = new WeatherBackgroundUri(weatherForecast, backgroundEndpoint, new KnownDisplayDevice(context));

            Item actionItem = actionItemBuilder.buildActionItem(context, data);
            Template84.Builder mainTemplateBuilder = new Template84.Builder()
                    .withLocation(location)
                    .withTemperature(temperature)
                    .withWeatherForecast(weatherForecast)
                    .withWeatherStatus(data.getCurrentConditions()
                    .getWeatherStatus());
            // Any action builder returning an Item other than TextItem or TimeItem fails here with
            // ClassCastException.
            if (actionItem instanceof TextItem) {
                mainTemplateBuilder.withActionItem((TextItem) actionItem);
            } else {
                mainTemplateBuilder.withActionItem((TimeItem) actionItem);
            }
            // The override is always set, either to the welcome text or to an empty string.
            if (GreetingMessageOverride.getInstance(context).shouldOverride()) {
                mainTemplateBuilder.withGreetingMessageOverride(context.getString(R.string.welcome_to_fire));
            } else {
                mainTemplateBuilder.withGreetingMessageOverride("");
            }
            Template84 mainTemplate = mainTemplateBuilder.build();

            // add control panel
            // DrawerTemplate.Builder's setters return the raw builder, so the build goes through the
            // typed builder itself.
            @SuppressWarnings("deprecation")
            LauncherDrawerBuilderFactory.TemplateBuilder drawerBuilder = new LauncherDrawerBuilderFactory.TemplateBuilder(86, mainTemplate);
            drawerBuilder.withPage(WeatherForecastType.DAILY.getType(), getDailyForecastCells(data)).withPage(WeatherForecastType.HOURLY.getType(), getHourlyForecastCells(data)).withBackgroundImagePath(weatherUri.getUri().toString(), 0).withBackgroundScaleType(ImageItem.ScaleType.CENTER_CROP_IF_LARGE).withPrimaryAction(action);
            DrawerTemplate cardPayload = drawerBuilder.build();

            // The drawer is wrapped in a one-element list before serialization and compression.
            byte[] payload = Compression.compress(new SerializationHelper().writeObjectAsString(Collections.singletonList(cardPayload)));

            // A null cardId falls back to the suffix-based ID, so callers passing their own ID can
            // keep several cards apart.
            if (cardId == null) {
                cardId = WELCOME_CARD_ID + idSuffix;
            }

            // The producer's extras are added first. REF_MARKER, CARD_NAME and CONTENT_TYPE are
            // added after them.
            return new Card.Builder(producerId, cardId, "FOR_YOU", payload, -1000000000).withExtras(extras).withExtra("REF_MARKER", RefMarkerUtil.getImpressionTag("FOR_YOU", WIDGET)).withExtra("CARD_NAME", WIDGET).withExtra("CONTENT_TYPE", "CONTENT_TYPE_WEATHER").build();
        } catch (ValidationException | ProcessingException | IOException | CardValidationException |
                ParseException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Received exception while building card from Weather data", e);
            }
        }

        // Reached only after a caught exception. Callers must handle a null card.
        return null;
    }

    /**
     * Constructor is not meant to be used externally.
     */
    private WelcomeCardBuilder() { }

    /**
     * Create the daily forecast cells given the Weather object.
     *
     * @param weather the Weather object to be translated to forecast cells
     * @return A List of ForecastCell used by the control panel
     * @throws ParseException if a parsing error occurs
     * @throws ValidationException if validation of an item fails
     */
    List<ForecastCell> getDailyForecastCells(WeatherData weather) throws ParseException, ValidationException {
        // An empty forecast list yields an empty page, not an error.
        List<ForecastCell> cells = new ArrayList<>();
        List<TimedForecast> forecasts = weather.get10DayForecasts();
        for (TimedForecast forecast : forecasts) {
            WeatherForecast status = new AccuWeatherStatus().getForecast(forecast.getStatusId());
            Temperature[] temps = forecast.getTemperature();
            // Each daily entry must carry exactly two temperatures: index 0 is the max and index 1
            // is the min. Any other count throws, and buildCard does not catch it.
            if (temps.length != 2) {
                throw new IllegalStateException("Daily forecast has wrong number of temperatures. Should be 2 for max and min.");
            }
            String maxTemp = getFormattedTemperature(temps[0], weather.getUnits());
            String minTemp = getFormattedTemperature(temps[1], weather.getUnits());
            TextItem temp = new TextItem.Builder(maxTemp, minTemp).build();
            ForecastCell cell = new ForecastCell(forecast.getTime(), status, temp);
            cells.add(cell);
        }

        return cells;
    }

    /**
     * Create the hourly forecast cells given the Weather object.
     *
     * @param weather the Weather object to be translated to forecast cells
     * @return A List of ForecastCell used by the control panel
     * @throws ParseException if a parsing error occurs
     * @throws ValidationException if validation of an item fails
     */
    List<ForecastCell> getHourlyForecastCells(WeatherData weather) throws ParseException, ValidationException {
        List<ForecastCell> cells = new ArrayList<>();
        List<TimedForecast> forecasts = weather.get12HourForecasts();
        for (TimedForecast forecast : forecasts) {
            WeatherForecast status = new AccuWeatherStatus().getForecast(forecast.getStatusId());
            Temperature[] temps = forecast.getTemperature();
            // Each hourly entry must carry exactly one temperature; any other count throws.
            if (temps.length != 1) {
                throw new IllegalStateException("Hourly forecast has wrong number of temperatures. Should only have 1.");
            }
            TextItem temp = new TextItem.Builder(getFormattedTemperature(temps[0], weather.getUnits())).build();
            ForecastCell cell = new ForecastCell(forecast.getTime(), status, temp);
            cells.add(cell);
        }

        return cells;
    }

    /**
     * Formats the temperature given the current units of measure.
     *
     * @param temp the Temperature object to be formatted
     * @param units the units the temperature is current in
     * @return A string representation of the temperature object in the specified units
     */
    private String getFormattedTemperature(Temperature temp, Temperature.Type units) {
        // The value is converted to the requested units before being placed into the resource
        // format string.
        return String.format(context.getString(R.string.temperature_format), temp.getValue(units));
    }

    private static final class OfflineActionBuilder implements WeatherCardDataParser.ActionItemBuilder {

        @Override
        public TimeItem buildActionItem(Context context, WeatherData weatherForecast) throws ValidationException {
            // Offline, the row shows when the data was last refreshed instead of live
            // precipitation.
            return new TimeItem.Builder(weatherForecast.getRefreshTime(), context.getString(R.string.last_updated)).build();
        }
    }

    private static final class OnlineActionBuilder implements WeatherCardDataParser.ActionItemBuilder {

        @Override
        public TextItem buildActionItem(Context context, WeatherData weatherForecast) throws ValidationException {
            boolean hasLocationPermission = weatherForecast.getWeatherLocation().hasLocationPermission();
            boolean isLbsEnabled = new DeviceLocationProvider(context).isLbsEnabled();

            // On M and above without permission, the prompt appears only for status "denied" or
            // "allowed". Any other status, including null, skips the LBS check too and falls
            // through to precipitation text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasLocationPermission) {
                String locationPrivacyStatus = weatherForecast.getWeatherLocation().getLocationPermissionStatus();
                if (locationPrivacyStatus != null && (locationPrivacyStatus.equals("denied") || locationPrivacyStatus.equals("allowed"))) {
                    // The extras name this package, WeatherRefreshService and its job ID as the
                    // target for the permission response.
                    AndroidIntentAction requestPermissionAction = new AndroidIntentAction.Builder("com.amazon.firelauncher.REQUEST_LOCATION_PERMISSION", AndroidIntentAction.LaunchMode.ACTIVITY, context.getString(R.string.display_lbs_enable_dialog)).withComponent("com.amazon.firelauncher", "com.amazon.firelauncher.Launcher").withExtra("com.amazon.firelauncher.RESPONSE_SERVICE_PACKAGE", context.getPackageName()).withExtra("com.amazon.firelauncher.RESPONSE_SERVICE_CLASS", WeatherRefreshService.class.getName()).withExtra("com.amazon.firelauncher.EXTRA_RESPONSE_JOB_ID", JobIntentServices.getId(WeatherRefreshService.class)).build();
                    // The link color is applied as a span starting at index 0 of the text.
                    return new TextItem.Builder(context.getString(R.string.lbs_permission_off_action)).withPrimaryAction(requestPermissionAction).withColorSpan(0, Color.parseColor(LBS_OFF_LINK_COLOR)).build();
                }
            } else if (!isLbsEnabled) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "LBS is disabled");
                }
                String settingsPackage;
                // Only the settings package varies by SDK level; the activity class is the same
                // for both.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    settingsPackage = "com.amazon.settings";
                } else {
                    settingsPackage = "com.android.settings";
                }
                AndroidIntentAction settingsAction = new AndroidIntentAction.Builder("", AndroidIntentAction.LaunchMode.ACTIVITY, context.getString(R.string.display_lbs_enable_dialog)).withComponent(settingsPackage, "com.amazon.settings.location.OneStepLocationActivation").build();

                return new TextItem.Builder(context.getString(R.string.lbs_off_action)).withPrimaryAction(settingsAction).withColorSpan(0, Color.parseColor(LBS_OFF_LINK_COLOR)).build();
            }

            return new TextItem.Builder(getCurrentPrecipitationRate(context, weatherForecast)).build();
        }

        private String getCurrentPrecipitationRate(Context context, WeatherData weatherForecast) {
            String precipitationText = context.getString(R.string.precipitation_rate_format);
            PrecipitationRate pecipitationRate = weatherForecast.getCurrentDayForecast().getPrecipitationRate();

            // Day or night values are chosen by current conditions. Snow is shown only when it
            // rounds to at least 1. For example, 0.4 rounds to 0 and rain is shown, while 0.5
            // rounds to 1 and snow is shown. Rain is rounded the same way.
            if (weatherForecast.getCurrentConditions().isDayTime()) {
                int daySnow = (int) Math.round(pecipitationRate.getDaySnow());
                if (daySnow > 0) {
                    return String.format(precipitationText, daySnow, context.getString(R.string.snow));
                } else {
                    return String.format(precipitationText, (int) Math.round(pecipitationRate.getDayRain()), context.getString(R.string.rain));
                }
            } else {
                int nightSnow = (int) Math.round(pecipitationRate.getNightSnow());
                if (nightSnow > 0) {
                    return String.format(precipitationText, nightSnow, context.getString(R.string.snow));
                } else {
                    return String.format(precipitationText, (int) Math.round(pecipitationRate.getNightRain()), context.getString(R.string.rain));
                }
            }
        }
    }
}
