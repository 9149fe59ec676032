/*
 * Holds two independent name Strings, fulfilledByName and soldByName, with no rule linking them.
 * Either may be null, and both may hold the same value. hashCode and equals cover both fields
 * through Helper, seeded with classNameHashCode.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class PurchaseFulfilledAndSoldBy {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.PurchaseFulfilledAndSoldBy");
    private String fulfilledByName;
    private String soldByName;

    public String getFulfilledByName() {
        return fulfilledByName;
    }

    public void setFulfilledByName(final String fulfilledByName) {
        this.fulfilledByName = fulfilledByName;
    }

    public String getSoldByName() {
        return soldByName;
    }

    public void setSoldByName(final String soldByName) {
        this.soldByName = soldByName;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields, in the same order, that equals compares.
        return Helper.hash(classNameHashCode,
                fulfilledByName,
                soldByName);
    }

    @Override
    public boolean equals(final Object o) {
        // The instanceof test gives false for null and for other types, and lets subclass
        // instances on to the field checks.
        if (!(o instanceof PurchaseFulfilledAndSoldBy)) return false;
        PurchaseFulfilledAndSoldBy that = (PurchaseFulfilledAndSoldBy) o;
        return true
                && Helper.equals(fulfilledByName, that.fulfilledByName)
                && Helper.equals(soldByName, that.soldByName);
    }
}
