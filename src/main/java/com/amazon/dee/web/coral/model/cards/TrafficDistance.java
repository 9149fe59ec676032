/*
 * Pairs a numeric distance with a display label. hashCode and equals cover both fields, and there
 * is no superclass call because the class extends Object directly.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class TrafficDistance {

    private static final int classNameHashCode =
            Helper.hash("com.amazon.dee.web.coral.model.cards.TrafficDistance");
    /**
     * Boxed Integer, so it may be null when no distance was given, which differs from a distance
     * of zero.
     */
    private Integer meters;
    private String label;

    public Integer getMeters() {
        return meters;
    }

    public void setMeters(final Integer value) {
        meters = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(final String value) {
        label = value;
    }

    public int hashCode() {
        return Helper.hash(classNameHashCode, meters, label);
    }

    public boolean equals(final Object o) {
        if (!(o instanceof TrafficDistance)) {
            return false;
        }

        final TrafficDistance other = (TrafficDistance) o;
        return Helper.equals(meters, other.meters) && Helper.equals(label, other.label);
    }
}
