/*
 * A card action with no fields of its own; its hash and equality come from the inherited
 * CardAction state plus its own type.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * Card Action which causes the UI to open the Salmon application
 */
public class OpenSalmonAppAction extends CardAction {

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.OpenSalmonAppAction");

    @Override
    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode);
    }

    @Override
    public boolean equals(Object object) {
        // This check rejects other types and null before the inherited comparison runs.
        if (!(object instanceof OpenSalmonAppAction)) {
            return false;
        } else {
            return super.equals(object);
        }
    }

}
