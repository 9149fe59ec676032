/*
 * Latitude and longitude pair stored as primitive doubles, with a value-based equals and hashCode
 * over both through Helper.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class GeoCode {
    /**
     * Primitive fields start at 0.0, so a GeoCode that was never set reads as the point 0,0. No
     * range check holds latitude to ±90 or longitude to ±180.
     */
    private double latitude;
    private double longitude;

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.GeoCode");

    public double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    @Override
    public int hashCode() {
        return Helper.hash(
           classNameHashCode,
           latitude,
           longitude);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GeoCode)) {
            return false;
        }

        GeoCode other = (GeoCode)o;
        return
             Helper.equals(this.latitude, other.latitude) &&
             Helper.equals(this.longitude, other.longitude);
    }

}
