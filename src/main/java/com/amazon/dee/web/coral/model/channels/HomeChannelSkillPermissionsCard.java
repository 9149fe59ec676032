/*
 * A HomeChannelCard subtype with no fields of its own, told apart only by type: equals requires
 * this class, and hashCode adds its class-name constant to the parent's hash.
 */
package com.amazon.dee.web.coral.model.channels;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class HomeChannelSkillPermissionsCard extends HomeChannelCard {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.channels.HomeChannelSkillPermissionsCard");


    @Override
    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode);
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof HomeChannelSkillPermissionsCard)) {
            return false;
        }
        if (!super.equals(that)) {
            return false;
        }

        return true;
    }
}
