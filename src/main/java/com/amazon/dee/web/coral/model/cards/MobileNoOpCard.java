/*
 * Card subtype that adds no fields. Only its class seed sets its hash apart from the parent's.
 */
package com.amazon.dee.web.coral.model.cards;

public class MobileNoOpCard extends Card {

    public MobileNoOpCard() {

    }

    private static final int classNameHashCode = com.amazon.CoralAndroidClient.ClientBase.Helper.hash("com.amazon.dee.web.coral.model.cards.MobileNoOpCard");
    public int hashCode() {
        return com.amazon.CoralAndroidClient.ClientBase.Helper.hash(super.hashCode(), MobileNoOpCard.classNameHashCode);
    }

    public boolean equals(Object object) {
        if (!(object instanceof MobileNoOpCard)) { return false; }

        // Once the type check passes, equality rests entirely on Card's comparison.
        return super.equals(object) 
            ;
    }

}
