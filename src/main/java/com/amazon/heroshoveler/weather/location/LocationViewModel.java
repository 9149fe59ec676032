package com.amazon.heroshoveler.weather.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The location the weather is shown for, as the weather source names it.
 */
public class LocationViewModel {
    /** The weather source's key of the location. */
    private final String locationId;
    private final String name;
    /** Administrative area, e.g. the state. */
    private final String area;
    private final String country;
    /** The device's coordinates, or null when the location was not found from them. */
    private final GeoCoordinates coordinates;
    private final boolean isDefault;
    private final boolean hasLocationPermission;
    /** The user's last answer to the location permission request. */
    private final String locationPermissionStatus;

    @JsonCreator
    public LocationViewModel(@JsonProperty("locationId") String locationId,
                             @JsonProperty("name") String name,
                             @JsonProperty("area") String area,
                             @JsonProperty("country") String country,
                             @JsonProperty("coordinates") GeoCoordinates coordinates,
                             @JsonProperty("isDefault") boolean isDefault,
                             @JsonProperty("hasLocationPermission") boolean hasLocationPermission,
                             @JsonProperty("locationPermissionStatus") String locationPermissionStatus) {
        this.locationId = locationId;
        this.name = name;
        this.area = area;
        this.country = country;
        this.coordinates = coordinates;
        this.isDefault = isDefault;
        this.hasLocationPermission = hasLocationPermission;
        this.locationPermissionStatus = locationPermissionStatus;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getName() {
        return name;
    }

    public String getArea() {
        return area;
    }

    public GeoCoordinates getCoordinates() {
        return coordinates;
    }

    public boolean hasLocationPermission() {
        return hasLocationPermission;
    }

    public String getLocationPermissionStatus() {
        return locationPermissionStatus;
    }
}
