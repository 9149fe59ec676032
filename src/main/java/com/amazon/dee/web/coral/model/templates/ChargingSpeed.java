/*
 * Gives a charger's maximum speed as a double together with its unit as a string;
 * ElectricVehicleCharger holds one of these.
 */
package com.amazon.dee.web.coral.model.templates;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class ChargingSpeed {
  private static final int classNameHashCode =
      Helper.hash("com.amazon.dee.web.coral.model.templates.ChargingSpeed");

  /**
   * Primitive double, so an unset speed reads 0.0 and cannot be told apart from a real zero; the
   * number only has meaning together with unit.
   */
  private double maxSpeed;

  private String unit;

  public double getMaxSpeed() {
    return maxSpeed;
  }

  public void setMaxSpeed(double maxSpeed) {
    this.maxSpeed = maxSpeed;
  }

  public String getUnit() {
    return unit;
  }

  public void setUnit(String unit) {
    this.unit = unit;
  }

  @Override
  public int hashCode() {
    // Covers both fields, as equals does.
    return Helper.hash(classNameHashCode, maxSpeed, unit);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof ChargingSpeed)) {
      return false;
    }
    ChargingSpeed objCasted = (ChargingSpeed) obj;
    if (!Helper.equals(maxSpeed, objCasted.maxSpeed)) {
      return false;
    }
    if (!Helper.equals(unit, objCasted.unit)) {
      return false;
    }
    return true;
  }
}
