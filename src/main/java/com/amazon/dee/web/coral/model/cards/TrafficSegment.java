/*
 * Holds a single label string. hashCode and equals depend only on that label and the class-name
 * hash.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class TrafficSegment {

    private static final int classNameHashCode =
            Helper.hash("com.amazon.dee.web.coral.model.cards.TrafficSegment");
    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(final String value) {
        label = value;
    }

    /**
     * Two segments with the same label, including two null labels if Helper treats them as equal,
     * get the same hash.
     */
    public int hashCode() {
        return Helper.hash(classNameHashCode, label);
    }

    public boolean equals(final Object o) {
        if (!(o instanceof TrafficSegment)) {
            return false;
        }

        final TrafficSegment other = (TrafficSegment) o;
        return Helper.equals(label, other.label);
    }
}
