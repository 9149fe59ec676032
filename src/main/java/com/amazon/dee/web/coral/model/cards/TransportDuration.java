/*
 * Pairs a display label with a duration in seconds. hashCode and equals cover exactly these two
 * fields and skip Object's identity-based versions.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class TransportDuration {

    private static final int classNameHashCode =
            Helper.hash("com.amazon.dee.web.coral.model.cards.TransportDuration");
    private String label;
    /**
     * Boxed Integer, so null means no value was set, which differs from a duration of zero
     * seconds.
     */
    private Integer seconds;

    public String getLabel() {
        return label;
    }

    public void setLabel(final String value) {
        label = value;
    }

    public Integer getSeconds() {
        return seconds;
    }

    public void setSeconds(final Integer value) {
        seconds = value;
    }

    public int hashCode() {
        return Helper.hash(classNameHashCode, label, seconds);
    }

    public boolean equals(final Object o) {
        if (!(o instanceof TransportDuration)) {
            return false;
        }

        final TransportDuration other = (TransportDuration) o;
        return Helper.equals(label, other.label) && Helper.equals(seconds, other.seconds);
    }
}
