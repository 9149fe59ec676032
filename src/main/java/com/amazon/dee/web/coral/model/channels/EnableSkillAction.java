/*
 * Adds no fields to the base action and differs only by type: equals demands an EnableSkillAction,
 * and hashCode mixes its own class-name constant into the inherited hash.
 */
package com.amazon.dee.web.coral.model.channels;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class EnableSkillAction extends CardAction {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.channels.EnableSkillAction");


    @Override
    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode);
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof EnableSkillAction)) {
            return false;
        }
        if (!super.equals(that)) {
            return false;
        }

        return true;
    }
}
