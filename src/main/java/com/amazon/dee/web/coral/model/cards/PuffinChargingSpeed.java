/*
 * Holds a charging speed as a String unit and a double amount, with getters, setters, and a
 * Helper-based hashCode and equals over both fields.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class PuffinChargingSpeed {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.PuffinChargingSpeed");
    private String chargingSpeedUnit;
    /**
     * Primitive double, so an unset amount reads as 0.0 rather than null.
     */
    private double amount;

    public String getChargingSpeedUnit() {
        return chargingSpeedUnit;
    }

    public void setChargingSpeedUnit(final String chargingSpeedUnit) {
        this.chargingSpeedUnit = chargingSpeedUnit;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(final double amount) {
        this.amount = amount;
    }

    @Override
    public int hashCode() {
        return Helper.hash(classNameHashCode,
                chargingSpeedUnit,
                amount);
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof PuffinChargingSpeed)) return false;
        PuffinChargingSpeed that = (PuffinChargingSpeed) o;
        // amount is boxed with Double.valueOf so that Double.equals applies. It compares bit
        // patterns, so NaN equals NaN, while 0.0 and -0.0 count as different.
        return true
                && Helper.equals(chargingSpeedUnit, that.chargingSpeedUnit)
                && Helper.equals(Double.valueOf(amount), Double.valueOf(that.amount));
    }
}
