/*
 * Holds the data of a purchase-confirmation card as a mutable bean: it is built empty, then filled
 * through one setter per field, and the getters return the stored references unchanged. Amounts
 * such as total, tax, totalBeforeTax and shippingAndHandling are kept as strings, so no arithmetic
 * or formatting happens here. hashCode and equals extend the StandardCard versions with every
 * field declared here. Two cards match only when the inherited state and all fourteen fields
 * match.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class PurchaseSuccessCard extends StandardCard {
    public PurchaseSuccessCard() {
    }

    /**
     * Numeric purchase timestamp kept alongside the string purchaseDate and purchaseTime; nothing
     * in this class keeps the numeric and string forms in step.
     */
    private long purchaseDateTimestamp;
    private PurchaseShippingDestination shippingDestination;
    private String total;
    private String productTitle;
    private String purchaseTime;
    private String program;
    private String guaranteedDeliveryDate;
    private String totalBeforeTax;
    private String purchaseDate;
    private PurchaseFulfilledAndSoldBy fulfilledAndSoldBy;
    private String tax;
    private String activeCustomerId;
    /**
     * The list reference is stored and returned as given, so changes a caller makes through it
     * show up in this card and in its hashCode and equals.
     */
    private List<ProductInfo> productInfoList;
    private String shippingAndHandling;
    /**
     * Hash of the fully qualified class name, computed once in the static block and fed into
     * hashCode next to the inherited hash.
     */
    private static final int classNameHashCode;

    public long getPurchaseDateTimestamp() {
        return this.purchaseDateTimestamp;
    }

    public void setPurchaseDateTimestamp(long purchaseDateTimestamp) {
        this.purchaseDateTimestamp = purchaseDateTimestamp;
    }

    public PurchaseShippingDestination getShippingDestination() {
        return this.shippingDestination;
    }

    public void setShippingDestination(PurchaseShippingDestination shippingDestination) {
        this.shippingDestination = shippingDestination;
    }

    public String getTotal() {
        return this.total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * Although deprecated, productTitle is still read by hashCode and equals, so setting it
     * changes how cards compare.
     */
    @Deprecated
    public String getProductTitle() {
        return this.productTitle;
    }

    @Deprecated
    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public String getPurchaseTime() {
        return this.purchaseTime;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getProgram() {
        return this.program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public String getGuaranteedDeliveryDate() {
        return this.guaranteedDeliveryDate;
    }

    public void setGuaranteedDeliveryDate(String guaranteedDeliveryDate) {
        this.guaranteedDeliveryDate = guaranteedDeliveryDate;
    }

    public String getTotalBeforeTax() {
        return this.totalBeforeTax;
    }

    public void setTotalBeforeTax(String totalBeforeTax) {
        this.totalBeforeTax = totalBeforeTax;
    }

    public String getPurchaseDate() {
        return this.purchaseDate;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public PurchaseFulfilledAndSoldBy getFulfilledAndSoldBy() {
        return this.fulfilledAndSoldBy;
    }

    public void setFulfilledAndSoldBy(PurchaseFulfilledAndSoldBy fulfilledAndSoldBy) {
        this.fulfilledAndSoldBy = fulfilledAndSoldBy;
    }

    public String getTax() {
        return this.tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getActiveCustomerId() {
        return this.activeCustomerId;
    }

    public void setActiveCustomerId(String activeCustomerId) {
        this.activeCustomerId = activeCustomerId;
    }

    public List<ProductInfo> getProductInfoList() {
        return this.productInfoList;
    }

    public void setProductInfoList(List<ProductInfo> productInfoList) {
        this.productInfoList = productInfoList;
    }

    public String getShippingAndHandling() {
        return this.shippingAndHandling;
    }

    public void setShippingAndHandling(String shippingAndHandling) {
        this.shippingAndHandling = shippingAndHandling;
    }

    /**
     * Passes the superclass hash, the class-name hash and all fourteen fields in declaration order
     * to Helper.hash. A change to any field changes that input, so a card should not be mutated
     * while it is a key in a hash-based collection.
     */
    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode, this.purchaseDateTimestamp, this.shippingDestination, this.total, this.productTitle, this.purchaseTime, this.program, this.guaranteedDeliveryDate, this.totalBeforeTax, this.purchaseDate, this.fulfilledAndSoldBy, this.tax, this.activeCustomerId, this.productInfoList, this.shippingAndHandling);
    }

    /**
     * Returns false for null and for any object that is not a PurchaseSuccessCard, since
     * instanceof is false in both cases. Otherwise it needs StandardCard equality and then each
     * field through Helper.equals, and the && chain stops at the first mismatch.
     */
    public boolean equals(Object obj) {
        if (obj instanceof PurchaseSuccessCard) {
            PurchaseSuccessCard that = (PurchaseSuccessCard)obj;
            return super.equals(obj) && Helper.equals(this.purchaseDateTimestamp, that.purchaseDateTimestamp) && Helper.equals(this.shippingDestination, that.shippingDestination) && Helper.equals(this.total, that.total) && Helper.equals(this.productTitle, that.productTitle) && Helper.equals(this.purchaseTime, that.purchaseTime) && Helper.equals(this.program, that.program) && Helper.equals(this.guaranteedDeliveryDate, that.guaranteedDeliveryDate) && Helper.equals(this.totalBeforeTax, that.totalBeforeTax) && Helper.equals(this.purchaseDate, that.purchaseDate) && Helper.equals(this.fulfilledAndSoldBy, that.fulfilledAndSoldBy) && Helper.equals(this.tax, that.tax) && Helper.equals(this.activeCustomerId, that.activeCustomerId) && Helper.equals(this.productInfoList, that.productInfoList) && Helper.equals(this.shippingAndHandling, that.shippingAndHandling);
        } else {
            return false;
        }
    }

    static {
        // Runs once when the class loads, so classNameHashCode is set before any instance can call
        // hashCode.
        classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.PurchaseSuccessCard");
    }
}
