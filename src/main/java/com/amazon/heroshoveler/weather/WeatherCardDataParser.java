package com.amazon.heroshoveler.weather;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.action.AndroidIntentAction;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.WeatherForecast;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.cardproducer.utils.arcus.settings.Endpoint;
import com.amazon.firelauncher.cardproducer.utils.arcus.settings.WelcomeContinueConfig;
import com.amazon.heroshoveler.R;
import com.amazon.heroshoveler.producer.CardDataParser;
import com.amazon.heroshoveler.weather.location.LocationViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds various types of cards from given Weather data
 */
public class WeatherCardDataParser extends CardDataParser<WeatherData> {

    private static final String TAG = FireLog.getTag(WeatherCardDataParser.class);

    private static final String WEATHER_APP_PACKAGE = "com.amazon.weather";

    private static final String WEATHER_APP_ACTIVITY = "com.amazon.weather.WeatherTabletActivity";

    private static final String LOCATION_ID_EXTRA = "show_temporary_location_id_extra";

    private static final String LATITUDE_EXTRA = "show_temporary_location_latitude_extra";

    private static final String LONGITUDE_EXTRA = "show_temporary_location_longitude_extra";

    private static final String ACCOUNT_ADDED_ON_DEVICE_INTENT_ACTION = "com.amazon.dcp.sso.action.account.added";
    private static final String ACCOUNT_REMOVED_ON_DEVICE_INTENT_ACTION = "com.amazon.dcp.sso.action.account.removed";

    /**
     * CardBuilder is an abstract builder which can be extended to have different implementation
     * in order to build different versions of cards for corresponding different connectivity scenario.
     *
     * For example, {@link WeatherCardBuilder} represents the original card design, while {@link WelcomeCardBuilder}
     * represents the card design for the new Welcome feature.
     */
    abstract static class CardBuilder {
        /**
         * Set by subclass constructors; also used to build test card ids.
         */
        String idSuffix; //Identifier string suffix for this card.

        /**
         * @return the idSuffix of this card.
         */
        String getIdSuffix() {
            return idSuffix;
        };

        /**
         * Build Card using the available Weather data.
         * @param weatherData Weather data to use.
         * @return New Card object if card can be built, null otherwise.
         */
        abstract Card buildCard(WeatherData weatherData);

        /**
         * Build Card using the available Weather data for testing
         * @param weatherData Weather data to use.
         * @param testForecast The forecast that is to be used to override the existing forecast. Set to null to bypass override
         * @param testId the ID string with which the card is to be identified
         * @return New card object if card can be built, null otherwise.
         */
        abstract Card buildCard(WeatherData weatherData, WeatherForecast testForecast, String testId);
    }

    /**
     * The {@link ConnectivityStatus} enum represents the Device connectivity information that is used
     * to create a {@link CardBuilder}
     */
    enum ConnectivityStatus {
        ONLINE,
        OFFLINE
    }

    /**
     * Builds the card's action item. The result may be null, meaning no action item.
     */
    interface ActionItemBuilder {
        Item buildActionItem(final Context context, final WeatherData weatherData)
                throws ValidationException;
    }

    /**
     * A list of builders : one of each card to be built is added to this list.
     */
    private final List<? extends CardBuilder> builders;

    WeatherCardDataParser(final Context context, final String producerId,
                          final Endpoint backgroundEndpoint, final String intentAction, final WelcomeContinueConfig welcomeContinueConfig) {
        super(context, producerId);

        // Configure "requires_connectivity" extra to be true
        final Map<String, Object> onlineCardExtras = new HashMap<String, Object>();
        // Stored as the strings "true" and "false", not as Boolean values.
        onlineCardExtras.put("com.amazon.firelauncher.extra.REQUIRES_CONNECTION", Boolean.TRUE.toString());
        // The serialized weblab is attached only to the online card.
        onlineCardExtras.put("WEBLAB", welcomeContinueConfig.getWeblabSerialized());

        // Configure "requires_connectivity" extra to be false
        final Map<String, Object> offlineCardExtras = new HashMap<String, Object>();
        offlineCardExtras.put("com.amazon.firelauncher.extra.REQUIRES_CONNECTION", Boolean.FALSE.toString());

        // An empty or null action leaves the greeting override untouched.
        if (!TextUtils.isEmpty(intentAction))
        {
            if (intentAction.equals(ACCOUNT_ADDED_ON_DEVICE_INTENT_ACTION)) {
                // Account added: the override is set with the current time and true.
                GreetingMessageOverride.getInstance(context).setOverride(Calendar.getInstance().getTimeInMillis(), true);
            }
            else if (intentAction.equals(ACCOUNT_REMOVED_ON_DEVICE_INTENT_ACTION)) {
                // Account removed: the override is reset with 0 and false.
                GreetingMessageOverride.getInstance(context).setOverride(0L, false);
            }
        }

        // The feature flag selects the builder family. Both families build an online and an
        // offline card.
        if (!welcomeContinueConfig.isFeatureEnabled()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Using original Weather experience.");
            }
            //initialize builders for each type of card.
            //at this point, only two cards (Weather_online and Weather_offline) need to be built.
            builders = Arrays.asList(
                    WeatherCardBuilder.newBuilder(
                            ConnectivityStatus.ONLINE,
                            context,
                            producerId,
                            onlineCardExtras,
                            backgroundEndpoint),

                    WeatherCardBuilder.newBuilder(
                            ConnectivityStatus.OFFLINE,
                            context,
                            producerId,
                            offlineCardExtras,
                            backgroundEndpoint));
        }
        else {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Updating to new Welcome experience.");
            }

            //initialize builders for each type of card.
            //at this point, only two cards (Weather_online and Weather_offline) need to be built.
            builders = Arrays.asList(
                    WelcomeCardBuilder.newBuilder(
                            ConnectivityStatus.ONLINE,
                            context,
                            producerId,
                            onlineCardExtras,
                            backgroundEndpoint,
                            intentAction),

                    WelcomeCardBuilder.newBuilder(
                            ConnectivityStatus.OFFLINE,
                            context,
                            producerId,
                            offlineCardExtras,
                            backgroundEndpoint,
                            intentAction));
        }
    }

    @Override
    public List<Card> getCards(WeatherData weatherData) {
        // Null data yields an empty list and no builder is called.
        if (weatherData == null) {
            return Collections.emptyList();
        }

        final List<Card> cards = new ArrayList<>(builders.size());

        // Build a card of each type in the builder list.
        for (final CardBuilder builder : builders) {
            final Card card = builder.buildCard(weatherData);
            if (card != null) {
                cards.add(card);
            }
        }
        // Holds at most one card per builder. Builders that return null are skipped. The caller
        // cannot modify the list.
        return Collections.unmodifiableList(cards);
    }

    /**
     * Based on the weatherData object received in the card args, create one weather card per weather
     * category, and then return a list of all cards so that each card can be validated via CardValidator.
     * @param weatherData - WeatherData object to base the card on
     * @return A list of Cards, one for each weather category
     */
    List<Card> getAllCards(WeatherData weatherData) {
        // One card per builder per forecast, except UNKNOWN. For example, SUNNY with the online
        // builder gives id "WEATHER_CARD_TEST_SUNNY_online".
        List<Card> weatherCards= new ArrayList<Card>();

        // Build a card of each type in the builder list. Each card consists of one weather category.
        for (final CardBuilder cardBuilder : builders) {
            for (WeatherForecast weatherForecast : WeatherForecast.values()) {
                // UNKNOWN is not built as a test card.
                if (WeatherForecast.UNKNOWN.equals(weatherForecast)) {
                    continue;
                }
                String testIdString = "WEATHER_CARD_TEST_" + weatherForecast.name() + cardBuilder.getIdSuffix();
                Card card = cardBuilder.buildCard(weatherData, weatherForecast, testIdString);

                if (card != null) {
                    weatherCards.add(card);
                }
            }
        }
        return weatherCards;
    }

    /**
     * Builds the card action for an associated {@link WeatherData}.
     * @return Card action
     * @throws ValidationException if input data are not correct, i.e. invalid content extras
     */
    static AndroidIntentAction buildCardAction(final Context context,
            final LocationViewModel locationViewModel) throws ValidationException {

        final AndroidIntentAction cardAction;
        // Without coordinates the app is opened by location id. With coordinates only latitude and
        // longitude are passed, not the id.
        if (locationViewModel.getCoordinates() == null) {
            cardAction = new AndroidIntentAction.Builder("",
                    AndroidIntentAction.LaunchMode.ACTIVITY,
                    context.getString(R.string.launch_weather))
                    .withComponent(WEATHER_APP_PACKAGE, WEATHER_APP_ACTIVITY)
                    .withExtra(LOCATION_ID_EXTRA, locationViewModel.getLocationId())
                    .withActionType("LAUNCH")
                    .build();
        }
        else {
            cardAction = new AndroidIntentAction.Builder("",
                    AndroidIntentAction.LaunchMode.ACTIVITY,
                    context.getString(R.string.launch_weather))
                    .withComponent(WEATHER_APP_PACKAGE, WEATHER_APP_ACTIVITY)
                    .withExtra(LATITUDE_EXTRA, locationViewModel.getCoordinates().latitude)
                    .withExtra(LONGITUDE_EXTRA, locationViewModel.getCoordinates().longitude)
                    .withActionType("LAUNCH")
                    .build();
        }
        return cardAction;
    }
}
