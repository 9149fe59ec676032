package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * Extends StandardCard with a single boolean flag, queuePrime, included in equals and hashCode
 * after the inherited state.
 */
public class CloudPlayerCard extends StandardCard {

    private static final int classNameHashCode = Helper.hash(
            "com.amazon.dee.web.coral.model.cards.CloudPlayerCard");


    /**
     * Primitive boolean, so it reads false until setQueuePrime is called; the getter uses the is-
     * prefix for a boolean property.
     */
    private boolean queuePrime;

    public boolean isQueuePrime() {
        return queuePrime;
    }

    public void setQueuePrime(boolean queuePrime) {
        this.queuePrime = queuePrime;
    }

    @Override
    public int hashCode() {
        // Adds the flag after the StandardCard hash and the class-name constant.
        return Helper.hash(
                super.hashCode(), classNameHashCode, queuePrime);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof CloudPlayerCard)) {
            return false;
        }
        CloudPlayerCard other = (CloudPlayerCard)object;
        return super.equals((StandardCard)other) &&
            Helper.equals(this.queuePrime, other.queuePrime);
    }
}
