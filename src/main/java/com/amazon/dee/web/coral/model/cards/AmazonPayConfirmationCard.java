/*
 * Extends StandardCard with the values shown on a payment confirmation: a shipping destination,
 * PaymentDetails, a total held as text, a skill name and icon URL, and a client type. The class
 * only stores these values through setters; equals and hashCode treat two cards as the same when
 * the StandardCard state and all six fields match.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class AmazonPayConfirmationCard extends StandardCard {

    private static final int classNameHashCode = Helper.hash(
            "com.amazon.dee.web.coral.model.cards.AmazonPayConfirmationCard");


    private PurchaseShippingDestination shippingDestination;

    private String skillIconUrl;

    private String clientType;

    private PaymentDetails paymentDetails;

    /**
     * Held as a String, so no arithmetic or rounding happens here; whatever text the setter
     * receives is what equals and hashCode see.
     */
    private String total;

    private String skillName;

    public PurchaseShippingDestination getShippingDestination() {
        return shippingDestination;
    }

    public void setShippingDestination(PurchaseShippingDestination shippingDestination) {
        this.shippingDestination = shippingDestination;
    }

    public String getSkillIconUrl() {
        return skillIconUrl;
    }

    public void setSkillIconUrl(String skillIconUrl) {
        this.skillIconUrl = skillIconUrl;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public PaymentDetails getPaymentDetails() {
        return paymentDetails;
    }

    public void setPaymentDetails(PaymentDetails paymentDetails) {
        this.paymentDetails = paymentDetails;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getSkillName() {
        return skillName;
    }

    public void setSkillName(String skillName) {
        this.skillName = skillName;
    }

    @Override
    public int hashCode() {
        // Parent hash, class-name constant, then the six fields in declaration order, the same set
        // equals checks.
        return Helper.hash(
                super.hashCode(), classNameHashCode, shippingDestination, skillIconUrl, clientType, paymentDetails, total, skillName);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof AmazonPayConfirmationCard)) {
            return false;
        }
        AmazonPayConfirmationCard other = (AmazonPayConfirmationCard)object;
        // Parent StandardCard state is checked first; the six fields follow in declaration order
        // and the first mismatch ends the check.
        return super.equals((StandardCard)other) &&
            Helper.equals(this.shippingDestination, other.shippingDestination) &&
            Helper.equals(this.skillIconUrl, other.skillIconUrl) &&
            Helper.equals(this.clientType, other.clientType) &&
            Helper.equals(this.paymentDetails, other.paymentDetails) &&
            Helper.equals(this.total, other.total) &&
            Helper.equals(this.skillName, other.skillName);
    }
}
