/*
 * Extends StandardCard with a list of ProductInfo entries and a program String, both plain mutable
 * properties. hashCode and equals start from StandardCard's versions and then add these two
 * fields, so StandardCard's state takes part in both.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

/**
 * A card to show the results of a purchase cancellation.
 */
public class PurchaseCancelledCard extends StandardCard {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.PurchaseCancelledCard");
    private List<ProductInfo> productInfoList;
    private String program;

    public List<ProductInfo> getProductInfoList() {
        return productInfoList;
    }

    /**
     * Stores the caller's list reference itself, so later edits to that list show in this card and
     * in its hash.
     */
    public void setProductInfoList(final List<ProductInfo> productInfoList) {
        this.productInfoList = productInfoList;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(final String program) {
        this.program = program;
    }

    @Override
    public int hashCode() {
        return Helper.hash(super.hashCode(),
                classNameHashCode,
                productInfoList,
                program);
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof PurchaseCancelledCard)) return false;
        PurchaseCancelledCard that = (PurchaseCancelledCard) o;
        // super.equals(o) short-circuits, so when the StandardCard parts differ, the product list
        // and program are never compared.
        return super.equals(o)
                && Helper.equals(productInfoList, that.productInfoList)
                && Helper.equals(program, that.program);
    }
}
