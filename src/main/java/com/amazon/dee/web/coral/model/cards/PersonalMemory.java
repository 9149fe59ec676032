package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * Model with no fields of its own; the cards that hold it compare it through equals and hashCode.
 */
public class PersonalMemory {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.PersonalMemory");

    @Override
    public int hashCode() {
        return Helper.hash(classNameHashCode);
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof PersonalMemory;
    }
}
