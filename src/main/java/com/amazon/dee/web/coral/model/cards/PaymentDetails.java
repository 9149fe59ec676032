package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * Represents a payment card's details, without sensitive information about the payment itself.
 */
public class PaymentDetails {

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.PaymentDetails");

    /**
     * The trailing digits of the card number
     */
    private String numberTail;

    /**
     * The payment card's issuer.
     */
    private String issuer;

    /**
     * @return the numberTail
     */
    public String getNumberTail() {
        return numberTail;
    }

    /**
     * @param numberTail the numberTail to set
     */
    public void setNumberTail(String numberTail) {
        this.numberTail = numberTail;
    }

    /**
     * @return the issuer
     */
    public String getIssuer() {
        return issuer;
    }

    /**
     * @param issuer the issuer to set
     */
    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    @Override
    public int hashCode() {
        // No super.hashCode() here: the parent is Object, whose identity hash would give equal
        // instances different hashes.
        return Helper.hash(classNameHashCode, numberTail, issuer);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof PaymentDetails)) {
            return false;
        } else {
            PaymentDetails val = (PaymentDetails) object;
            // Likewise skips super.equals, which would be identity; only numberTail and issuer
            // decide equality, and both are null until set.
            return (Helper.equals(numberTail, val.numberTail)) && 
                    (Helper.equals(issuer, val.issuer));
        }
    }

}
