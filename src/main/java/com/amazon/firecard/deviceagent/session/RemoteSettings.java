package com.amazon.firecard.deviceagent.session;

import java.util.concurrent.TimeUnit;

public class RemoteSettings {
    public static final int MAXIMUM_EXPIRY_DEFAULT = 48;
    public static final int MAXIMUM_CARDS_DEFAULT = 100;

    /**
     * 5 minutes is 300,000 ms.
     */
    public static final long LOCATION_MANAGER_MIN_TIME_INTERVAL_DEFAULT_VALUE = TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES);
    public static final long LOCATION_MANAGER_MIN_DISTANCE_DEFAULT_VALUE = 500;

    /**
     * Default wait time, in milliseconds, before a card registry resynchronization attempt.
     */
    public static final long CARD_REGISTRY_WAIT_TIME_INTERVAL_MS_DEFAULT = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);

    /**
     * Default interval, in milliseconds, for card registry updates.
     */
    public static final long CARD_REGISTRY_UPDATE_INTERVAL_MS_DEFAULT = TimeUnit.MILLISECONDS.convert(7, TimeUnit.DAYS);

    /**
     * Minimum time default in between location calls for weatherCard
     */
    public static final long WEATHER_CARD_MIN_TIME_INTERVAL_DEFAULT_VALUE = TimeUnit.MILLISECONDS.convert(15, TimeUnit.MINUTES);
    /**
     * Minimum distance default in between location calls for weatherCard
     */
    public static final long WEATHER_CARD_MIN_DISTANCE_DEFAULT_VALUE = 1500;

}
