/*
 * A TextCard subtype that adds no fields. equals accepts only SalmonCard instances and then defers
 * to TextCard, while hashCode adds a class-name hash to the TextCard hash.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class SalmonCard extends TextCard {
    public SalmonCard() {
    }

    private static final int classNameHashCode;

    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof SalmonCard)) {
            return false;
        } else {
            return super.equals(obj);
        }
    }

    static {
        classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.SalmonCard");
    }
}
