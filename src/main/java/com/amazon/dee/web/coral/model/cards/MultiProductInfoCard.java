/*
 * StandardCard subtype holding an ordered list of ProductInfo entries. The list is combined with
 * the parent's state for hashing and equality.
 */
package com.amazon.dee.web.coral.model.cards;

/** A card containing a list of ProductInfo objects. */
public class MultiProductInfoCard extends StandardCard {

    public MultiProductInfoCard() {

    }

    /**
     * May be null or empty; no default list is created.
     */
    private java.util.List<ProductInfo> productInfoList;

    public java.util.List<ProductInfo> getProductInfoList() {
        return this.productInfoList;
    }

    public void setProductInfoList(java.util.List<ProductInfo> productInfoList) {
        // Stores the caller's list itself, so that list's later contents drive equals and
        // hashCode.
        this.productInfoList = productInfoList;
    }

    private static final int classNameHashCode = com.amazon.CoralAndroidClient.ClientBase.Helper.hash("com.amazon.dee.web.coral.model.cards.MultiProductInfoCard");
    public int hashCode() {
        return com.amazon.CoralAndroidClient.ClientBase.Helper.hash(super.hashCode(), MultiProductInfoCard.classNameHashCode, this.productInfoList);
    }

    public boolean equals(Object object) {
        if (!(object instanceof MultiProductInfoCard)) { return false; }

        MultiProductInfoCard other = (MultiProductInfoCard)object;
        // The parent comparison short-circuits first; the product lists are then compared through
        // Helper.equals.
        return super.equals(object) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.productInfoList, other.productInfoList) 
            ;
    }

}
