/*
 * Describes a charging point: how many ports it has, how many are free, its connector type and a
 * ChargingSpeed. Hashing and equality cover all four fields.
 */
package com.amazon.dee.web.coral.model.templates;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class ElectricVehicleCharger {
  private static final int classNameHashCode =
      Helper.hash("com.amazon.dee.web.coral.model.templates.ElectricVehicleCharger");

  /**
   * Boxed Integer, unlike the primitive double in ChargingSpeed, so it may be null as well as a
   * number; nothing here checks that it lies between 0 and portCount.
   */
  private Integer availablePortCount;

  private String connectorType;

  private ChargingSpeed chargingSpeed;

  /**
   * Also a boxed Integer; any value, including a negative one, is stored as given.
   */
  private Integer portCount;

  public Integer getAvailablePortCount() {
    return availablePortCount;
  }

  public void setAvailablePortCount(Integer availablePortCount) {
    this.availablePortCount = availablePortCount;
  }

  public String getConnectorType() {
    return connectorType;
  }

  public void setConnectorType(String connectorType) {
    this.connectorType = connectorType;
  }

  public ChargingSpeed getChargingSpeed() {
    return chargingSpeed;
  }

  public void setChargingSpeed(ChargingSpeed chargingSpeed) {
    this.chargingSpeed = chargingSpeed;
  }

  public Integer getPortCount() {
    return portCount;
  }

  public void setPortCount(Integer portCount) {
    this.portCount = portCount;
  }

  @Override
  public int hashCode() {
    // Class hash plus the four fields, the same set that equals compares.
    return Helper.hash(
        classNameHashCode, availablePortCount, connectorType, chargingSpeed, portCount);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof ElectricVehicleCharger)) {
      return false;
    }
    ElectricVehicleCharger objCasted = (ElectricVehicleCharger) obj;
    // Checks available ports first, then connector, speed and total ports, stopping at the first
    // difference.
    if (!Helper.equals(availablePortCount, objCasted.availablePortCount)) {
      return false;
    }
    if (!Helper.equals(connectorType, objCasted.connectorType)) {
      return false;
    }
    if (!Helper.equals(chargingSpeed, objCasted.chargingSpeed)) {
      return false;
    }
    if (!Helper.equals(portCount, objCasted.portCount)) {
      return false;
    }
    return true;
  }
}
