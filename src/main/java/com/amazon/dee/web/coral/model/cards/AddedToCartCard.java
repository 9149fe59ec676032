/*
 * Extends Card with two CardAction lists, primary and secondary, and a ProductInfo; the setters
 * store the lists as given, and equals and hashCode cover them along with every inherited Card
 * field.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class AddedToCartCard extends Card {

    private static final int classNameHashCode = Helper.hash(
            "com.amazon.dee.web.coral.model.cards.AddedToCartCard");


    /**
     * The two lists are compared each against the same-named list on the other card, so two cards
     * holding the same actions under swapped roles are unequal.
     */
    private List<CardAction> secondaryActions;

    private List<CardAction> primaryActions;

    private ProductInfo productInfo;

    public List<CardAction> getSecondaryActions() {
        return secondaryActions;
    }

    public void setSecondaryActions(List<CardAction> secondaryActions) {
        this.secondaryActions = secondaryActions;
    }

    public List<CardAction> getPrimaryActions() {
        return primaryActions;
    }

    public void setPrimaryActions(List<CardAction> primaryActions) {
        this.primaryActions = primaryActions;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    @Override
    public int hashCode() {
        // Parent Card hash first, then the class-name constant and the three fields in declaration
        // order, the same set equals checks.
        return Helper.hash(
                super.hashCode(), classNameHashCode, secondaryActions, primaryActions, productInfo);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof AddedToCartCard)) {
            return false;
        }
        AddedToCartCard other = (AddedToCartCard)object;
        // Card's own fields are checked before the lists and the ProductInfo; the first mismatch
        // ends the comparison.
        return super.equals((Card)other) &&
            Helper.equals(this.secondaryActions, other.secondaryActions) &&
            Helper.equals(this.primaryActions, other.primaryActions) &&
            Helper.equals(this.productInfo, other.productInfo);
    }
}
