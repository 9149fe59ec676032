package com.amazon.heroshoveler.weather.location;

import android.content.SharedPreferences;

import com.amazon.heroshoveler.weather.Persistable;
import com.amazon.heroshoveler.weather.WeatherParser;
import com.amazon.heroshoveler.weather.WeatherResponse;
import com.amazon.heroshoveler.weather.WeatherSource;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Locale;
import java.util.Objects;

/**
 * The location chosen for the weather and how it was chosen.
 */
public class LocationMetadata {
    /**
     * No location: nothing to look up and nothing changed.
     */
    public static final LocationMetadata NULL = new LocationMetadata(null, false, false, false);

    /**
     * Names a location either by the device's coordinates or by the weather source's key.
     */
    public static final class LocationIdentifier implements Persistable {
        static final Loader<LocationIdentifier> LOADER = new Loader<LocationIdentifier>() {
            @Override
            public LocationIdentifier load(SharedPreferences preferences, String prefix) {
                return Utils.loadFromJson(preferences, prefix + PERSIST_KEY, LocationIdentifier.class);
            }
        };

        private static final String PERSIST_KEY = "location_identifier";

        private final GeoCoordinates coordinates;
        private final String locationId;

        @JsonCreator
        LocationIdentifier(@JsonProperty("coordinates") GeoCoordinates coordinates,
                           @JsonProperty("locationId") String locationId) {
            this.coordinates = coordinates;
            this.locationId = locationId;
        }

        static LocationIdentifier forCoordinates(GeoCoordinates coordinates) {
            return new LocationIdentifier(coordinates, null);
        }

        static LocationIdentifier forLocationId(String locationId) {
            return new LocationIdentifier(null, locationId);
        }

        GeoCoordinates getCoordinates() {
            return coordinates;
        }

        /**
         * Looks the location up at the weather source.
         *
         * @return the location, or null if the source's answer cannot be parsed
         * @throws Exception if the source cannot be reached
         */
        public LocationViewModel getWeatherLocation(WeatherSource source, WeatherParser parser, Locale locale,
                                                    boolean isDefault, boolean hasLocationPermission,
                                                    String permissionResponse) throws Exception {
            final WeatherResponse response = coordinates != null
                    ? source.getLocation(coordinates, locale)
                    : source.getLocation(locationId, locale);
            return parser.getLocation(response, coordinates, isDefault, hasLocationPermission, permissionResponse);
        }

        @Override
        public void persist(SharedPreferences.Editor editor, String prefix) {
            Utils.persistAsJson(editor, prefix + PERSIST_KEY, this);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof LocationIdentifier)) {
                return false;
            }
            LocationIdentifier that = (LocationIdentifier) o;
            return Objects.equals(coordinates, that.coordinates) && Objects.equals(locationId, that.locationId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(coordinates, locationId);
        }
    }

    private final LocationIdentifier locationIdentifier;
    private final boolean isDefault;
    private final boolean hasLocationPermission;
    private final boolean hasLocationChanged;

    LocationMetadata(LocationIdentifier locationIdentifier, boolean isDefault, boolean hasLocationPermission,
                     boolean hasLocationChanged) {
        this.locationIdentifier = locationIdentifier;
        this.isDefault = isDefault;
        this.hasLocationPermission = hasLocationPermission;
        this.hasLocationChanged = hasLocationChanged;
    }

    /**
     * @return the location to look up, or null when there is none
     */
    public LocationIdentifier getLocationIdentifier() {
        return locationIdentifier;
    }

    /**
     * @return true if neither the device nor the weather app gave a location and the default
     * location is used
     */
    public boolean isDefault() {
        return isDefault;
    }

    public boolean hasLocationPermission() {
        return hasLocationPermission;
    }

    /**
     * @return true if the location differs from the one the saved weather is for
     */
    public boolean hasLocationChanged() {
        return hasLocationChanged;
    }
}
