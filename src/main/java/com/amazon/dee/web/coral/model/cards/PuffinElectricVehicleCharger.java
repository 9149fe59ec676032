/*
 * Describes one charger. The network, connector type and charging level are Strings, the available
 * and total port counts are Integers, and the speed is a nested PuffinChargingSpeed. Setters store
 * values as given. Nothing checks that the available ports stay within the total ports or stay
 * non-negative, and either count may be null. hashCode and equals cover all six fields in the same
 * order through Helper.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class PuffinElectricVehicleCharger {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.PuffinElectricVehicleCharger");
    private String network;
    /**
     * Paired with numberOfTotalPorts but set separately. For example, 2 free ports out of 4 is
     * stored as 2 here and 4 there.
     */
    private Integer numberOfAvailablePorts;
    private String connectorType;
    /**
     * Held by reference, so editing the PuffinChargingSpeed after setting it changes this
     * charger's hash.
     */
    private PuffinChargingSpeed chargingSpeed;
    private String chargingLevel;
    private Integer numberOfTotalPorts;

    public String getNetwork() {
        return network;
    }

    public void setNetwork(final String network) {
        this.network = network;
    }

    public Integer getNumberOfAvailablePorts() {
        return numberOfAvailablePorts;
    }

    public void setNumberOfAvailablePorts(final Integer numberOfAvailablePorts) {
        this.numberOfAvailablePorts = numberOfAvailablePorts;
    }

    public String getConnectorType() {
        return connectorType;
    }

    public void setConnectorType(final String connectorType) {
        this.connectorType = connectorType;
    }

    public PuffinChargingSpeed getChargingSpeed() {
        return chargingSpeed;
    }

    public void setChargingSpeed(final PuffinChargingSpeed chargingSpeed) {
        this.chargingSpeed = chargingSpeed;
    }

    public String getChargingLevel() {
        return chargingLevel;
    }

    public void setChargingLevel(final String chargingLevel) {
        this.chargingLevel = chargingLevel;
    }

    public Integer getNumberOfTotalPorts() {
        return numberOfTotalPorts;
    }

    public void setNumberOfTotalPorts(final Integer numberOfTotalPorts) {
        this.numberOfTotalPorts = numberOfTotalPorts;
    }

    @Override
    public int hashCode() {
        // Seeds the hash with classNameHashCode and then adds the six fields in declaration order,
        // the same order equals compares them in.
        return Helper.hash(classNameHashCode,
                network,
                numberOfAvailablePorts,
                connectorType,
                chargingSpeed,
                chargingLevel,
                numberOfTotalPorts);
    }

    @Override
    public boolean equals(final Object o) {
        // The instanceof test returns false for null and lets subclass instances through.
        if (!(o instanceof PuffinElectricVehicleCharger)) return false;
        PuffinElectricVehicleCharger that = (PuffinElectricVehicleCharger) o;
        return true
                && Helper.equals(network, that.network)
                && Helper.equals(numberOfAvailablePorts, that.numberOfAvailablePorts)
                && Helper.equals(connectorType, that.connectorType)
                && Helper.equals(chargingSpeed, that.chargingSpeed)
                && Helper.equals(chargingLevel, that.chargingLevel)
                && Helper.equals(numberOfTotalPorts, that.numberOfTotalPorts);
    }
}
