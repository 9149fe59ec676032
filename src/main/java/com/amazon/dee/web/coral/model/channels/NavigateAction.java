/*
 * Adds no fields to the base action and is distinguished only by type: equals demands a
 * NavigateAction, and hashCode mixes its own class-name constant into the inherited hash.
 */
package com.amazon.dee.web.coral.model.channels;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class NavigateAction extends CardAction {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.channels.NavigateAction");


    @Override
    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode);
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof NavigateAction)) {
            return false;
        }
        if (!super.equals(that)) {
            return false;
        }

        return true;
    }
}
