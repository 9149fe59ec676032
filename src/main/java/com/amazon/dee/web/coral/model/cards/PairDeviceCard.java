/*
 * A TextCard subtype with no added fields, told apart from its parent only by the class-name hash
 * and the type check in equals.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * Card which indicates the user must pair a device
 */
public class PairDeviceCard extends TextCard {

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.PairDeviceCard");

    @Override
    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode);
    }

    @Override
    public boolean equals(Object object) {
        // instanceof also returns false for null, so no separate null check is needed.
        if (!(object instanceof PairDeviceCard)) {
            return false;
        } else {
            return super.equals(object);
        }
    }

}
