/*
 * Extends ImageContentIdentifier with a commute id string, chaining hashCode and equals to the
 * parent and then adding that id.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class TrafficContentIdentifier extends ImageContentIdentifier {

    private static final int classNameHashCode =
            Helper.hash("com.amazon.dee.web.coral.model.cards.TrafficContentIdentifier");
    private String commuteId;

    public String getCommuteId() {
        return commuteId;
    }

    public void setCommuteId(final String value) {
        commuteId = value;
    }

    /**
     * Parent hash, this class-name hash, then commuteId, matching the state equals compares after
     * super.equals.
     */
    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode, commuteId);
    }

    public boolean equals(final Object o) {
        if (!(o instanceof TrafficContentIdentifier)) {
            return false;
        }

        final TrafficContentIdentifier other = (TrafficContentIdentifier) o;
        return super.equals(o) && Helper.equals(commuteId, other.commuteId);
    }
}
