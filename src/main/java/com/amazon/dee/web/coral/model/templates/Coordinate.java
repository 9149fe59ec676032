/*
 * A point given as longitude and latitude in degrees, held by Destination.
 */
package com.amazon.dee.web.coral.model.templates;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class Coordinate {
  private static final int classNameHashCode =
      Helper.hash("com.amazon.dee.web.coral.model.templates.Coordinate");

  /**
   * Primitive doubles default to 0.0, so a Coordinate whose setters were never called reads as
   * longitude 0, latitude 0 rather than as missing. No range check is made, so values beyond plus
   * or minus 180 or 90 are stored as given.
   */
  private double longitudeInDegrees;

  private double latitudeInDegrees;

  public double getLongitudeInDegrees() {
    return longitudeInDegrees;
  }

  public void setLongitudeInDegrees(double longitudeInDegrees) {
    this.longitudeInDegrees = longitudeInDegrees;
  }

  public double getLatitudeInDegrees() {
    return latitudeInDegrees;
  }

  public void setLatitudeInDegrees(double latitudeInDegrees) {
    this.latitudeInDegrees = latitudeInDegrees;
  }

  @Override
  public int hashCode() {
    // Longitude comes before latitude here and in equals; both methods must list the same fields.
    return Helper.hash(classNameHashCode, longitudeInDegrees, latitudeInDegrees);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Coordinate)) {
      return false;
    }
    Coordinate objCasted = (Coordinate) obj;
    if (!Helper.equals(longitudeInDegrees, objCasted.longitudeInDegrees)) {
      return false;
    }
    if (!Helper.equals(latitudeInDegrees, objCasted.latitudeInDegrees)) {
      return false;
    }
    return true;
  }
}
