/*
 * Holds a latitude and longitude in degrees, read from JSON through the Jackson creator, and
 * measures the haversine distance between two points on a sphere of the mean earth radius; equals
 * and hashCode compare the exact double values, so any difference at all counts as another point,
 * while nearness is judged only through the distance.
 */
package com.amazon.heroshoveler.weather.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A point on earth in degrees.
 */
public final class GeoCoordinates {
    private static final double EARTH_RADIUS_METERS = 6371000;

    public final double latitude;
    public final double longitude;

    @JsonCreator
    public GeoCoordinates(@JsonProperty("latitude") double latitude,
                          @JsonProperty("longitude") double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * @return the great-circle distance to the other point in meters
     */
    double distanceTo(GeoCoordinates other) {
        final double lat1 = Math.toRadians(latitude);
        final double lat2 = Math.toRadians(other.latitude);
        final double dLat = lat2 - lat1;
        final double dLon = Math.toRadians(other.longitude - longitude);
        final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Clamping keeps rounding from pushing the root past 1, where asin gives NaN; for points
        // one degree of latitude apart, a is about 7.6e-5, asin of its root about 0.008727, giving
        // about 111195 meters.
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GeoCoordinates)) {
            return false;
        }
        GeoCoordinates that = (GeoCoordinates) o;
        return Double.compare(latitude, that.latitude) == 0 && Double.compare(longitude, that.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.valueOf(latitude).hashCode() + Double.valueOf(longitude).hashCode();
    }
}
