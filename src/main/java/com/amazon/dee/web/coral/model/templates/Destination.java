/*
 * A place to travel to, given by a name, a Coordinate, and an address as both single-line and
 * multi-line display strings. Equality and hashing cover all four fields, so two Destinations with
 * the same coordinate but different names or address text are unequal.
 */
package com.amazon.dee.web.coral.model.templates;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class Destination {
  private static final int classNameHashCode =
      Helper.hash("com.amazon.dee.web.coral.model.templates.Destination");

  private String name;

  /**
   * Nested value whose own longitude and latitude decide whether two Destinations match on this
   * field.
   */
  private Coordinate coordinate;

  /**
   * Both address fields are kept as display text; nothing here derives one from the other or
   * checks that they agree.
   */
  private String singleLineDisplayAddress;

  private String multipleLineDisplayAddress;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Coordinate getCoordinate() {
    return coordinate;
  }

  public void setCoordinate(Coordinate coordinate) {
    this.coordinate = coordinate;
  }

  public String getSingleLineDisplayAddress() {
    return singleLineDisplayAddress;
  }

  public void setSingleLineDisplayAddress(String singleLineDisplayAddress) {
    this.singleLineDisplayAddress = singleLineDisplayAddress;
  }

  public String getMultipleLineDisplayAddress() {
    return multipleLineDisplayAddress;
  }

  public void setMultipleLineDisplayAddress(String multipleLineDisplayAddress) {
    this.multipleLineDisplayAddress = multipleLineDisplayAddress;
  }

  @Override
  public int hashCode() {
    // Mixes the class hash with the four fields; keep this list in step with equals.
    return Helper.hash(
        classNameHashCode,
        name,
        coordinate,
        singleLineDisplayAddress,
        multipleLineDisplayAddress);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Destination)) {
      return false;
    }
    Destination objCasted = (Destination) obj;
    // Compares name first, then coordinate and the two address forms, returning false at the first
    // difference.
    if (!Helper.equals(name, objCasted.name)) {
      return false;
    }
    if (!Helper.equals(coordinate, objCasted.coordinate)) {
      return false;
    }
    if (!Helper.equals(singleLineDisplayAddress, objCasted.singleLineDisplayAddress)) {
      return false;
    }
    if (!Helper.equals(multipleLineDisplayAddress, objCasted.multipleLineDisplayAddress)) {
      return false;
    }
    return true;
  }
}
