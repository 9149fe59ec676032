/*
 * Extends StandardCard with a list of ThingsToTry entries and a long timestamp. hashCode and
 * equals run StandardCard's logic first, which in turn runs Card's, then add these two fields.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class ThingsToTryBaseCard extends StandardCard {

    private static final int classNameHashCode =
            Helper.hash("com.amazon.dee.web.coral.model.cards.ThingsToTryBaseCard");
    private List<ThingsToTry> thingsToTryList;
    /**
     * A primitive long, so it reads 0 until set and cannot be absent.
     */
    private long timestamp;

    public List<ThingsToTry> getThingsToTryList() {
        return thingsToTryList;
    }

    public void setThingsToTryList(final List<ThingsToTry> value) {
        thingsToTryList = value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(final long value) {
        timestamp = value;
    }

    /**
     * Chains through StandardCard's hash, which already contains StandardCard's class-name hash,
     * then adds this class's name hash and both fields.
     */
    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode, thingsToTryList, timestamp);
    }

    public boolean equals(final Object o) {
        if (!(o instanceof ThingsToTryBaseCard)) {
            return false;
        }

        final ThingsToTryBaseCard other = (ThingsToTryBaseCard) o;
        return super.equals(o) && Helper.equals(thingsToTryList, other.thingsToTryList) && Helper.equals(timestamp, other.timestamp);
    }
}
