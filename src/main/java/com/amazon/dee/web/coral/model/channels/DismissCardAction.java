/*
 * Extends the base action with an id. Equality requires the other object to be a
 * DismissCardAction, to match on the inherited route and text, and to match on id.
 */
package com.amazon.dee.web.coral.model.channels;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class DismissCardAction extends CardAction {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.channels.DismissCardAction");
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    @Override
    public int hashCode() {
        // Starts from the parent's hash so route and text still count, then adds this class's
        // constant and the id.
        return Helper.hash(super.hashCode(), classNameHashCode, id);
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof DismissCardAction)) {
            return false;
        }
        if (!super.equals(that)) {
            return false;
        }

        DismissCardAction thatDismissCardAction = (DismissCardAction) that;
        return Helper.equals(id, thatDismissCardAction.id);
    }
}
